package panama.android.notes.model

import androidx.room.TypeConverter
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber

/**
 * A type converter for the attachment names of an entry: stored as a JSON array of strings,
 * "[]" for none. AppDatabase names it in @TypeConverters, EntryDao_Impl uses it.
 */
class StringListConverter {

    @TypeConverter
    fun listToString(list: List<String>): String {
        val jsonArray = JSONArray()
        for (item in list) {
            jsonArray.put(item)
        }
        return jsonArray.toString()
    }

    /**
     * Null and an empty string (MIGRATION_9_10 stores "" for null attachments) give an empty list.
     */
    @TypeConverter
    fun stringToList(string: String?): MutableList<String> {
        val list = ArrayList<String>()
        if (!string.isNullOrEmpty()) {
            try {
                val jsonArray = JSONArray(string)
                for (i in 0 until jsonArray.length()) {
                    list.add(jsonArray.getString(i))
                }
            } catch (e: JSONException) {
                Timber.e(e, "Failed parsing string list")
            }
        }
        return list
    }
}
