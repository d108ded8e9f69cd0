/*
 * Keeps the app's categories in one in-memory list whose stored form is a JSON array string in
 * prefs.categories. Every change goes through putCategories, which writes the list to prefs and
 * then rebuilds the in-memory list from that string. Callers holding earlier Category objects
 * therefore see replaced instances after any write. Loading also sets each category's sortOrder to
 * its array index and gives it its own copy of the nav_category_template drawable, tinted with its
 * color.
 */
package panama.android.notes.model

import android.content.Context
import android.graphics.drawable.GradientDrawable

import androidx.core.content.res.ResourcesCompat

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONArray
import org.json.JSONException

import panama.android.notes.R
import panama.android.notes.support.Prefs

import timber.log.Timber

@Singleton
class CategoryRepository @Inject constructor(private val context: Context, private val prefs: Prefs) {

    private val categories: MutableList<Category> = mutableListOf()

    val default: Category
        get() = categories.firstOrNull { it.isDefault } ?: categories.first()

    init {
        initialize()
    }

    fun getCategoryOrDefault(num: Int): Category {
        return categories.firstOrNull { it.num == num } ?: default
    }

    /**
     * Returns the live list itself, so its contents change on every write or reload.
     */
    fun getAll(): List<Category> = categories

    fun putCategories(categories: List<Category>) {
        // Serializing before initialize matters: insertOrUpdate and delete pass this repository's
        // own list, which initialize clears.
        putCategoriesToPrefs(categories)
        initialize()
    }

    fun reload() {
        initialize()
    }

    private fun putCategoriesToPrefs(categories: List<Category>) {
        val jsonArray = JSONArray()
        for (category in categories) {
            jsonArray.put(category.toJSON())
        }
        prefs.categories = jsonArray.toString()
    }

    private fun initialize() {
        categories.clear()

        try {
            val jsonArray = JSONArray(prefs.categories)
            val len = jsonArray.length()
            for (i in 0 until len) {
                val item = jsonArray.getJSONObject(i)
                val category = Category(item)
                category.sortOrder = i

                val selector = ResourcesCompat.getDrawable(context.resources, R.drawable.nav_category_template, null) as GradientDrawable
                // mutate gives this drawable its own state, so setColor does not tint other
                // drawables loaded from the same resource.
                selector.mutate()
                selector.setColor(category.color)
                category.iconDrawable = selector

                categories.add(category)
            }
        } catch (e: JSONException) {
            // Categories parsed before the failing item stay in the list; later ones are dropped.
            Timber.e(e, "Failed getting categories from prefs")
        }

    }

    fun insertOrUpdate(original: Category, newData: Category) {
        var target = categories.firstOrNull { it.num == original.num }

        if (target == null) {
            // New category
            target = Category()
            // Example: existing nums 0, 2 and 5 give 6; with no categories the new num is 0. New
            // categories go to the front of the list.
            target.num = (categories.map { it.num }.maxOrNull() ?: -1) + 1
            categories.add(0, target)
        }

        // Both new/edit
        target.title = newData.title
        target.color = newData.color

        // Ensure that only one category is the default one
        // If there is a default category assigned, iterate through all categories and remove flag
        if (newData.isDefault) {
            categories.forEach {
                it.setDefault(false)
            }
            target.setDefault(true)
        }

        putCategories(categories)
    }

    fun delete(category: Category) {
        categories.remove(category)
        putCategories(categories)
    }
}
