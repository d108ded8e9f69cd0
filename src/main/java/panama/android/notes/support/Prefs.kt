/*
 * Gives typed access to the app's settings. Most values live in the default SharedPreferences,
 * while lastDataChangedMillis lives in a separate private "LocalBackupPrefs" file. Getters fall
 * back to a default when a key is unset. Most setters write asynchronously with apply(); the
 * password, salt and the reset of an unreadable postpone time are written synchronously with
 * commit(). backup() and restore() move the primitive entries of the default preferences to and
 * from a JSONObject. On construction, an empty categories value is seeded with a JSON array of the
 * preset categories.
 */
package panama.android.notes.support

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.preference.PreferenceManager
import java.net.URLDecoder
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import panama.android.notes.R
import panama.android.notes.model.Category
import timber.log.Timber

@Singleton
class Prefs(context: Context) {
    /**
     * Holds the application context rather than the one passed in, so this single instance does
     * not keep a shorter-lived context alive.
     */
    private val context: Context = context.applicationContext
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Only lastDataChangedMillis uses this file, and backup() reads only the default preferences,
     * so that timestamp is never part of a JSON backup.
     */
    private val backupPrefs: SharedPreferences = context.getSharedPreferences("LocalBackupPrefs",
        Context.MODE_PRIVATE
    )
    val raw: SharedPreferences
        /**
         * Access the raw preferences.
         *
         * @return the default shared preferences
         */
        get() = prefs

    /* VERSION */
    var version: Int
        get() = prefs.getInt(PREFS_VERSION_NUMBER, 0)
        set(version) = prefs.edit().putInt(PREFS_VERSION_NUMBER, version).apply()

    /* DEFAULT FONT SIZE */
    var defaultFontSize: String
        get() = prefs.getString(PREFS_DEFAULT_FONT_SIZE, TEXT_SIZE_NORMAL) ?: TEXT_SIZE_NORMAL
        set(size) = prefs.edit().putString(PREFS_DEFAULT_FONT_SIZE, size).apply()

    /* DEFAULT LIST BEHAVIOUR */
    var defaultListBehaviour: String
        get() = prefs.getString(PREFS_DEFAULT_LIST_BEHAVIOR, CHECKED_ITEMS_STAY)
            ?: CHECKED_ITEMS_STAY
        set(behaviour) =
            prefs.edit().putString(PREFS_DEFAULT_LIST_BEHAVIOR, behaviour).apply()

    /* CATEGORIES */
    var categories: String
        get() = prefs.getString(PREFS_CATEGORIES, null) ?: ""
        set(categories) = prefs.edit().putString(PREFS_CATEGORIES, categories).apply()

    /* BACKUP FOLDER */
    /** @return The folder to backup to, null if none is set */
    var backupFolderUri: Uri?
        get() = prefs.getString(PREFS_BACKUP_FOLDER_URI, null)?.let { Uri.parse(it) }
        set(value) {
            // A null value removes the key, because SharedPreferences treats putString with null
            // like remove, so the getter then returns null again.
            prefs.edit().putString(PREFS_BACKUP_FOLDER_URI, value?.toString()).apply()

            // Forget potential postponing the user might have saved
            postponeMissingBackupFolderHintUntilMillis = 0L
        }

    val backupFolderPath: String?
        /** @return The decoded path part of the backup folder URI, null if none is set  */
        get() = prefs.getString(PREFS_BACKUP_FOLDER_URI, null)?.let {
            val uriString = URLDecoder.decode(it)
            val lastColonPos = uriString.lastIndexOf(":")
            uriString.substring(lastColonPos + 1)
        }

    /** Do not ask user to select backup folder until this time is reached  */
    var postponeMissingBackupFolderHintUntilMillis: Long
        get() = try {
            // getLong throws ClassCastException when the key holds a value of another type; the
            // catch below overwrites it with 0 synchronously and reports 0.
            prefs.getLong(
                POSTPONE_MISSING_BACKUP_FOLDER_HINT_UNTIL_MILLIS,
                0 /* defaultValue */
            )
        } catch (e: Exception) {
            // Reset an unreadable stored value
            prefs.edit().putLong(POSTPONE_MISSING_BACKUP_FOLDER_HINT_UNTIL_MILLIS, 0L).commit()
            0L
        }
        set(value) = prefs.edit().putLong(
            POSTPONE_MISSING_BACKUP_FOLDER_HINT_UNTIL_MILLIS, value
        ).apply()

    /** How often the user has postponed setting a backup folder  */
    var postponeMissingBackupFolderHintCount: Int
        get() = prefs.getInt(POSTPONE_MISSING_BACKUP_FOLDER_HINT_COUNT, 0 /* defaultValue */)
        set(value) = prefs.edit().putInt(POSTPONE_MISSING_BACKUP_FOLDER_HINT_COUNT, value).apply()

    /**
     * Falls back to ATTACHMENTS_MEDIUM both when the key is unset and when the stored string is
     * null.
     */
    var attachmentQuality: String
        get() = prefs.getString(PREFS_ATTACHMENT_QUALITY, ATTACHMENTS_MEDIUM) ?: ATTACHMENTS_MEDIUM
        set(quality) {
            prefs.edit().putString(PREFS_ATTACHMENT_QUALITY, quality).apply()
        }

    val passwordKey: String?
        /* ENCRYPTION */
        /**
         * @return nullable password key
         */
        get() = prefs.getString(PREFS_PASSWORD, null)

    /**
     * @return nullable salt
     */
    val passwordSalt: String?
        get() = prefs.getString(PREFS_SALT, null)

    /**
     * Stores the password key and salt
     *
     * @param passwordKey password key
     * @param salt        salt
     */
    fun setPassword(passwordKey: String, salt: String) {
        // Both values are written in one commit(), so they are stored together and are on disk
        // when this returns; the boolean result of commit() is not checked.
        prefs.edit().putString(PREFS_PASSWORD, passwordKey).putString(PREFS_SALT, salt).commit()
    }

    /* TRASH */
    val isAutoCleanupTrash: Boolean
        get() = prefs.getBoolean(PREFS_AUTO_CLEANUP_TRASH, false)

    /**
     * Unlike the var properties, trash cleanup is read through isAutoCleanupTrash and written
     * through this separate function, which returns Unit.
     */
    fun setAutoCleanupTrash(enabled: Boolean) =
        prefs.edit().putBoolean(PREFS_AUTO_CLEANUP_TRASH, enabled).apply()

    /* OVERVIEW */
    /** @return The position in the navigation of the currently selected item (-1 as default)
     */
    var currentNavigationNum: Int
        get() = prefs.getInt(CURRENT_NAVIGATION_NUM, -1)
        set(num) = prefs.edit().putInt(CURRENT_NAVIGATION_NUM, num).apply()

    /** @return The current sort order (0 as default)
     */
    var currentSortOrder: Int
        get() = prefs.getInt(CURRENT_SORT_ORDER, 0)
        set(sortOrder) = prefs.edit().putInt(CURRENT_SORT_ORDER, sortOrder).apply()

    /**
     * Pairs with isGroupByCategory below; both use the GROUP_BY_CATEGORY key, and the default is
     * false.
     */
    fun setGroupByCategory(newState: Boolean) =
        prefs.edit().putBoolean(GROUP_BY_CATEGORY, newState).apply()

    val isGroupByCategory: Boolean
        get() = prefs.getBoolean(GROUP_BY_CATEGORY, false)

    /** @return If the note overview cards should be of a compact size.
     */
    var isDisplayOverviewCompact: Boolean
        get() = prefs.getBoolean(DISPLAY_OVERVIEW_COMPACT, false)
        set(newState) = prefs.edit().putBoolean(DISPLAY_OVERVIEW_COMPACT, newState).apply()

    /* OTHER APP SPECIFIC PREFERENCES */
    val isSwipeActionTrash: Boolean
        get() = SWIPE_ACTION_TRASH == prefs.getString(PREFS_SWIPE_ACTION, SWIPE_ACTION_TRASH)

    /**
     * All three swipe checks read the same key with "trash" as the default, so an unset key counts
     * as trash. A stored string other than the three constants makes all three false.
     */
    val isSwipeActionArchive: Boolean
        get() = SWIPE_ACTION_ARCHIVE == prefs.getString(
            PREFS_SWIPE_ACTION,
            SWIPE_ACTION_TRASH
        )

    val isSwipeActionNone: Boolean
        get() = SWIPE_ACTION_NONE == prefs.getString(PREFS_SWIPE_ACTION, SWIPE_ACTION_TRASH)

    /* BACKGROUND DATA KEPT IN PREFERENCES */
    /**
     * Last time the data was changed, in Unix ms
     */
    var lastDataChangedMillis: Long
        get() = backupPrefs.getLong(BACKUPPREFS_LAST_DATA_CHANGED_MILLIS, 0 /* defaultValue */)
        set(millis) = backupPrefs.edit().putLong(
            BACKUPPREFS_LAST_DATA_CHANGED_MILLIS, millis
        ).apply()

    /**
     * Stored in the default preferences, so unlike lastDataChangedMillis this marker is included
     * by backup().
     */
    var mightHaveLegacyBackupFolder: Boolean
        /**
         * Marker whether there might be an existing legacy backup folder
         */
        get() = prefs.getBoolean(MIGHT_HAVE_LEGACY_BACKUP_FOLDER, false /* defaultValue */)
        set(value) = prefs.edit().putBoolean(MIGHT_HAVE_LEGACY_BACKUP_FOLDER, value).apply()

    /** Whether the link click hint has been shown  */
    var isLinkClickHintShown: Boolean
        get() = prefs.getBoolean(IS_LINK_CLICK_HINT_SHOWN, false /* defaultValue */)
        set(value) = prefs.edit().putBoolean(IS_LINK_CLICK_HINT_SHOWN, value).apply()

    /**
     * Builds a flat JSON object of every String, Boolean, Int and Long entry of the default
     * preferences. Other stored types, such as Float or string sets, are left out.
     */
    fun backup(): JSONObject {
        val json = JSONObject()
        // Copies the map before removing the folder URI, because the map returned by getAll must
        // not be changed. The URI is a storage-access grant tied to this device.
        val all: Map<String?, *> = HashMap(prefs.all).apply {
            // Do not back up SAF
            remove(PREFS_BACKUP_FOLDER_URI)
        }

        for ((key, value) in all) {
            if (value is String || value is Boolean
                || value is Int
                || value is Long
            ) {
                try {
                    json.put(key, value)
                } catch (e: JSONException) {
                    // Turns the checked JSONException into an unchecked one, so a failed put
                    // aborts the whole backup.
                    throw RuntimeException(e)
                }
            }
        }
        return json
    }

    /**
     * Writes each key of the backup into the default preferences, overwriting values with the same
     * key. Keys that are absent from the backup are left untouched.
     */
    fun restore(backupPrefs: JSONObject) {
        val editor = prefs.edit()
        try {
            val keys = backupPrefs.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = backupPrefs.get(key)
                // The branch is chosen by the runtime type JSONObject holds for the value. Values
                // of any other type, such as Double or nested JSON, are skipped. A JSONObject
                // parsed from text holds a number that fits in an Int as Int, so it is stored with
                // putInt.
                when (value) {
                    is String -> {
                        editor.putString(key, value)
                    }
                    is Boolean -> {
                        editor.putBoolean(key, value)
                    }
                    is Int -> {
                        editor.putInt(key, value)
                    }
                    is Long -> {
                        editor.putLong(key, value)
                    }
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        } finally {
            // Runs in finally, so entries added to the editor before a JSONException are still
            // applied before the exception propagates.
            Timber.d("Applying restored prefs")
            editor.apply()
        }
    }

    /**
     * Removes the saved password
     */
    fun clearPassword() {
        // Removes the key and the salt together in one synchronous commit, mirroring setPassword.
        prefs.edit().remove(PREFS_PASSWORD).remove(PREFS_SALT).commit()
    }

    /**
     * Builds one JSON category per preset index. Each title is taken from an existing
     * "pref_category_<i>" preference, or else from the localized preset label. Index 0, "general",
     * is flagged as the default. For example, with no stored titles this yields five categories
     * numbered 0 to 4.
     */
    private fun buildInitialCategories(): JSONArray {
        val categories = JSONArray()
        var i = 0
        val presetCount = PRESET_COLOR_RESOURCES.size
        while (i < presetCount) {
            val category = Category()
            category.num = i
            // Indexes PRESET_TITLE_RESOURCES with the loop bound taken from
            // PRESET_COLOR_RESOURCES, so the two arrays must have equal length.
            category.title = (prefs.getString("pref_category_$i", context.resources.getString(PRESET_TITLE_RESOURCES[i])) ?: "")
            category.color = context.resources.getColor(PRESET_COLOR_RESOURCES[i])
            if (i == 0) category.setDefault(true)
            categories.put(category.toJSON())
            i++
        }
        return categories
    }

    /**
     * Preference keys and allowed string values. The public constants are the values other code
     * compares against or stores; the private ones are keys used only through this class.
     */
    companion object {
        const val ATTACHMENTS_BEST = "best"
        const val ATTACHMENTS_GOOD = "good"
        const val ATTACHMENTS_MEDIUM = "medium"
        const val ATTACHMENTS_LOWER = "lower"
        const val ATTACHMENTS_LOWEST = "lowest"
        const val TEXT_SIZE_HUGE = "huge"
        const val TEXT_SIZE_LARGE = "large"
        const val TEXT_SIZE_NORMAL = "normal"
        const val TEXT_SIZE_SMALL = "small"
        const val TEXT_SIZE_TINY = "tiny"
        private const val PREFS_VERSION_NUMBER = "prefs_version_number"
        private const val PREFS_DEFAULT_FONT_SIZE = "prefs_default_font_size"
        private const val PREFS_DEFAULT_LIST_BEHAVIOR = "prefs_default_list_behavior"
        const val CHECKED_ITEMS_BOTTOM = "bottom"
        private const val CHECKED_ITEMS_STAY = "stay"
        private const val PREFS_CATEGORIES = "pref_categories"
        /**
         * Public so other code can refer to the key directly; backup() strips it from the exported
         * preferences.
         */
        const val PREFS_BACKUP_FOLDER_URI = "prefs_backup_folder_uri"
        private const val POSTPONE_MISSING_BACKUP_FOLDER_HINT_UNTIL_MILLIS =
            "postpone_missing_backup_folder_hint_until_millis"
        private const val POSTPONE_MISSING_BACKUP_FOLDER_HINT_COUNT =
            "postpone_missing_backup_folder_hint_count"
        private const val PREFS_ATTACHMENT_QUALITY = "prefs_attachment_quality"
        /**
         * The key named "hash" stores the value passed to setPassword as passwordKey.
         */
        private const val PREFS_PASSWORD = "hash"
        private const val PREFS_SALT = "salt"
        private const val PREFS_AUTO_CLEANUP_TRASH = "prefs_key_auto_cleanup_trash"
        private const val CURRENT_NAVIGATION_NUM = "navCurrentNum"
        private const val CURRENT_SORT_ORDER = "sortOrder"
        private const val GROUP_BY_CATEGORY = "groupByCategory"
        private const val DISPLAY_OVERVIEW_COMPACT = "displayOverviewCompact"
        const val SWIPE_ACTION_ARCHIVE = "archive"
        const val SWIPE_ACTION_NONE = "none"
        const val SWIPE_ACTION_TRASH = "trash"
        private const val PREFS_SWIPE_ACTION = "prefs_swipe_action"
        private const val BACKUPPREFS_LAST_DATA_CHANGED_MILLIS = "dataChangedMillis"
        private const val MIGHT_HAVE_LEGACY_BACKUP_FOLDER = "might_have_legacy_backup_folder"
        private const val IS_LINK_CLICK_HINT_SHOWN = "is_link_click_hint_shown"

        /**
         * Parallel to PRESET_TITLE_RESOURCES: position i gives the color of the preset category
         * numbered i, so their order and length must match.
         */
        private val PRESET_COLOR_RESOURCES = intArrayOf(
            R.color.preset_category_general,
            R.color.preset_category_important,
            R.color.preset_category_personal,
            R.color.preset_category_work,
            R.color.preset_category_shopping
        )

        private val PRESET_TITLE_RESOURCES = intArrayOf(
            R.string.categories_preset_general_label,
            R.string.categories_preset_important_label,
            R.string.categories_preset_personal_label,
            R.string.categories_preset_work_label,
            R.string.categories_preset_shopping_label
        )
    }

    /**
     * Runs after all property initializers above, so prefs and context are ready. The categories
     * getter returns "" for an unset key, which triggers seeding on first use.
     */
    init {
        if (categories.isEmpty()) {
            categories = buildInitialCategories().toString()
        }
    }
}
