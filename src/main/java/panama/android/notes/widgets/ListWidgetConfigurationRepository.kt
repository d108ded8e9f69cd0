/*
 * Stores the settings of each list widget in a private SharedPreferences file, with one key per
 * field built from the widget id. putConfiguration writes all four fields in one synchronous
 * commit. getConfiguration reads them back with fallback values, and delete removes the same four
 * keys.
 */
package panama.android.notes.widgets

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton
import panama.android.notes.model.NavigationItem

/**
 * Saves and loads widget configurations.
 */
@Singleton
class ListWidgetConfigurationRepository @Inject constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun putConfiguration(appWidgetId: Int, configuration: ListWidgetConfiguration) {
        // For widget 42 the keys are "42", "42_sortorder", "42_group_by_category" and
        // "42_display_compact". commit() writes synchronously and blocks the caller until the
        // write is done.
        prefs.edit()
            .putInt(appWidgetId.toString(), configuration.categoryNum)
            .putInt(appWidgetId.toString() + "_sortorder", configuration.sortOrder)
            .putBoolean(appWidgetId.toString() + "_group_by_category", configuration.groupByCategory)
            .putBoolean(appWidgetId.toString() + "_display_compact", configuration.displayCompact)
            .commit()
    }

    fun getConfiguration(appWidgetId: Int): ListWidgetConfiguration {
        // A widget that was never saved still gets a configuration: the all-notes category, sort
        // order 0, and both flags false.
        return ListWidgetConfiguration(
            categoryNum = prefs.getInt(appWidgetId.toString(), NavigationItem.NUM_ALL_NOTES),
            sortOrder = prefs.getInt(appWidgetId.toString() + "_sortorder", 0),
            groupByCategory = prefs.getBoolean(appWidgetId.toString() + "_group_by_category", false),
            displayCompact = prefs.getBoolean(appWidgetId.toString() + "_display_compact", false)
        )
    }

    fun delete(appWidgetId: Int) {
        // The key names must match those in putConfiguration exactly, or stale entries stay
        // behind.
        prefs.edit()
            .remove(appWidgetId.toString())
            .remove(appWidgetId.toString() + "_sortorder")
            .remove(appWidgetId.toString() + "_group_by_category")
            .remove(appWidgetId.toString() + "_display_compact")
            .commit()
    }

    data class ListWidgetConfiguration(val categoryNum: Int, val sortOrder: Int, val groupByCategory: Boolean, val displayCompact: Boolean)

    companion object {
        private const val PREFS_NAME = "panama.android.notes.widgets.ListWidgetPrefs"
    }
}
