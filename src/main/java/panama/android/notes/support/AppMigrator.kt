/*
 * Brings stored preferences forward from earlier app versions by comparing the saved version code
 * against fixed thresholds and running each matching step in ascending order. It then records the
 * current version and a data-change timestamp. A stored version of 0 is treated as a fresh install
 * and only records the current version.
 */
package panama.android.notes.support

import android.content.Context
import javax.inject.Inject

class AppMigrator @Inject constructor(private val context: Context, private val prefs: Prefs) {

    companion object {
        /**
         * Version stored after a completed migration
         */
        private const val VERSION_CODE = 170000
    }

    /**
     * @return true if a migration has been made
     */
    fun migrateIfNeeded(): Boolean {
        // Example: a saved 100050 skips the 100003 step but runs the 100100 step, then stores
        // 170000 and returns true.
        val savedVersionCode: Int = prefs.version
        if (savedVersionCode == 0) {
            // Initial installation - we are don't need migration, simply save the latest version
            prefs.version = VERSION_CODE
            return false
        }
        if (savedVersionCode == VERSION_CODE) {
            // No change
            return false
        }
        if (savedVersionCode < 100003) {
            migrateTo100000()
        }
        if (savedVersionCode < 100100) {
            migrateTo100100()
        }
        if (savedVersionCode < 10000) {
            migrateTo150000()
        }
        // Saving the version here keeps these steps from running again on the next launch.
        prefs.version = VERSION_CODE
        prefs.lastDataChangedMillis = System.currentTimeMillis()
        return true
    }

    private fun migrateTo100100() {
        val editor = prefs.raw.edit()
        editor.remove("postpone_missing_backup_folder_hint_until_millis")
        // commit writes synchronously, so the removal reaches storage before the version is
        // updated.
        editor.commit()
    }

    private fun migrateTo100000() {
        val editor = prefs.raw.edit()
        editor.remove("takePictureStoragePermissionDeniedDefinitely")
        editor.remove("prefs_key_auto_backup")
        editor.remove("pref_reminder_ringtone")
        editor.remove("prefs_key_sync_account")
        editor.remove("prefs_key_sync_enabled")
        editor.remove("prefs_key_sync_attachments_on_wifi_only")
        editor.remove("drawerNavigationHintShown")
        editor.remove("prefs_hide_retirement_warning")
        editor.remove("navAllNotesExpanded")
        editor.putBoolean("might_have_legacy_backup_folder", true)
        editor.commit()

        // Delete legacy widget preferences
        val widgetPrefs = context.getSharedPreferences(
            "panama.android.notes.widgets.SinglWidgetPrefs", Context.MODE_PRIVATE
        )
        val allEntries = widgetPrefs.all
        // Only entries holding Long values are removed from the legacy widget file, and entries of
        // other types stay.
        val keys = allEntries.mapNotNull {
            if (it.value is Long) {
                it.key
            } else null
        }
        val widgetEditor = widgetPrefs.edit()
        for (key in keys) {
            widgetEditor.remove(key)
        }
        widgetEditor.commit()
    }

    private fun migrateTo150000() {
        // Intentionally empty - nothing to do
    }
}
