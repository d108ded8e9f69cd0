/*
 * Stores one entry id per app widget in a private SharedPreferences file, keyed by the widget id
 * written as a decimal string.
 */
package panama.android.notes.widgets

import android.content.Context
import android.content.SharedPreferences

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists the entry IDs of single widgets, keyed by app widget ID.
 */
@Singleton
class SingleWidgetConfigurationRepository @Inject constructor(context: Context) {
    companion object {
        private const val PREFS_NAME = "panama.android.notes.widgets.SinglWidgetPrefs"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    fun putEntryId(appWidgetId: Int, entryId: String?): Boolean {
        // commit writes synchronously and returns whether the write succeeded.
        return prefs.edit().putString(appWidgetId.toString(), entryId).commit()
    }

    fun getEntryId(appWidgetId: Int): String? {
        // Returns null when no entry is stored for that widget.
        return prefs.getString(appWidgetId.toString(), null)
    }

    fun delete(appWidgetId: Int): Boolean {
        // Returns whether removing the widget's key was committed.
        return prefs.edit().remove(appWidgetId.toString()).commit()
    }
}
