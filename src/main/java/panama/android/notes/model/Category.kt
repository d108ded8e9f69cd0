/*
 * Holds one note category, with a number, title, color and a bit-flag word, and converts it to and
 * from a JSON object holding those four values; num and title come from NavigationItem.
 */
package panama.android.notes.model

import android.graphics.drawable.Drawable

import org.json.JSONException
import org.json.JSONObject

import panama.android.notes.support.UIUtils

class Category : NavigationItem {

    /**
     * Not written by toJSON; CategoryRepository sets it from the item's array index when loading.
     */
    @Transient
    var sortOrder = 0
    var color = 0
    private var flags: Long = 0

    @Throws(JSONException::class)
    constructor(jo: JSONObject) {
        num = jo.getInt("num")
        title = jo.getString("title")
        color = jo.getInt("color")
        flags = jo.getLong("flags")
    }

    fun toJSON(): JSONObject {
        try {
            val jo = JSONObject()
            jo.put("num", num)
            jo.put("title", title)
            jo.put("color", color)
            jo.put("flags", flags)
            return jo
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }

    constructor() : super()

    constructor(num: Int, title: String, icon: Drawable?) : super(num, title, 0, icon)

    val isDarkColor: Boolean
        get() = UIUtils.isDarkColor(color)

    val isDefault: Boolean
        get() = isFlagSet(FLAG_DEFAULT_CATEGORY)

    fun setDefault(default: Boolean) {
        if (default) {
            setFlag(FLAG_DEFAULT_CATEGORY)
        } else {
            clearFlag(FLAG_DEFAULT_CATEGORY)
        }
    }

    private fun setFlag(flag: Long) {
        flags = flag or flags
    }

    private fun clearFlag(flag: Long) {
        // Example: flags 3 cleared with flag 1 gives 3 and ~1, which is 2; other bits are kept.
        flags = flag.inv() and flags
    }

    private fun isFlagSet(flag: Long): Boolean {
        return flag and flags != 0L
    }

    companion object {
        private const val FLAG_DEFAULT_CATEGORY = 1L
    }
}
