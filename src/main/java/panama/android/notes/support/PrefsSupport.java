/*
 * Manages the app's default SharedPreferences: exporting them to JSON, restoring them from such
 * JSON, migrating older layouts and answering sync queries. backup keeps only String, Boolean,
 * Integer and Long values. restore first removes every key outside STRICTLY_LOCAL_PREF_KEYS and
 * then writes the JSON values back. upgrade compares the stored PREFS_VERSION_NUMBER with each
 * step and runs the version 5 and 6 steps in order, each recording its own number. Methods without
 * a Context parameter reach the preferences through the application context held by App.
 */
package panama.android.notes.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panama.android.notes.App;
import panama.android.notes.R;
import panama.android.notes.services.GoogleDriveSyncService;

public class PrefsSupport {

    private static final String TAG = PrefsSupport.class.getSimpleName();

    /**
     * Legacy boolean keys and the string keys that replace them: upgradeToVersion5 reads each
     * legacy key, writes its replacement and removes the legacy key.
     */
    public static final String LEGACY_PREFS_DEFAULT_LARGE_TEXT = "prefs_key_default_large_text";
    public static final String PREFS_DEFAULT_FONT_SIZE = "prefs_default_font_size";

    public static final String LEGACY_PREFS_DEFAULT_CHECKED_TO_BOTTOM = "prefs_key_default_checked_to_bottom";
    public static final String PREFS_DEFAULT_LIST_BEHAVIOR = "prefs_default_list_behavior";

    /**
     * Values stored under PREFS_DEFAULT_FONT_SIZE; the upgrade writes only large or normal.
     */
    public static final String TEXT_SIZE_LARGE = "large";
    public static final String TEXT_SIZE_NORMAL = "normal";
    public static final String TEXT_SIZE_SMALL = "small";
    public static final String TEXT_SIZE_TINY = "tiny";
    public static final String TEXT_SIZE_HUGE = "huge";


    /**
     * Values stored under PREFS_DEFAULT_LIST_BEHAVIOR.
     */
    public static final String CHECKED_ITEMS_STAY = "stay";
    public static final String CHECKED_ITEMS_BOTTOM = "bottom";

    public static final String PREFS_ATTACHMENT_QUALITY = "prefs_attachment_quality";
    /**
     * Holds all categories as one JSON array string, first written by initDynamicCategories.
     */
    public static final String PREFS_CATEGORIES = "pref_categories";

    /**
     * Read by upgrade with 0 when absent, so preferences without a version run every upgrade step.
     */
    public static final String PREFS_VERSION_NUMBER = "prefs_version_number";
    public static final String PREFS_SALT = "salt";
    public static final String PREFS_PASSWORD = "hash";
    public static final String PREFS_MASTERPHRASE = "masterkey";
    public static final String PREFS_REMINDER_RINGTONE = "pref_reminder_ringtone";

    public static final String CURRENT_NAVIGATION_NUM = "navCurrentNum";
    public static final String CURRENT_SORT_ORDER = "sortOrder";
    public static final String NAV_ALL_NOTES_EXPANDED = "navAllNotesExpanded";
    public static final String DRAWER_NAVIGATION_HINT_SHOWN = "drawerNavigationHintShown";
    public static final String SYNC_HINT_SHOWN = "syncHintShown";

    public static final String ATTACHMENTS_BEST = "best";
    public static final String ATTACHMENTS_GOOD = "good";
    public static final String ATTACHMENTS_MEDIUM = "medium";
    public static final String ATTACHMENTS_LOWER = "lower";
    public static final String ATTACHMENTS_LOWEST = "lowest";

    public static final String PREFS_SYNC_ENABLED = "prefs_key_sync_enabled";
    public static final String PREFS_SYNC_ATTACHMENTS_ON_WIFI_ONLY = "prefs_key_sync_attachments_on_wifi_only";
    public static final String PREFS_SYNC_ACCOUNT = "prefs_key_sync_account";
    public static final String PREFS_AUTO_BACKUP = "prefs_key_auto_backup";
    public static final String PREFS_AUTO_CLEANUP_TRASH = "prefs_key_auto_cleanup_trash";

    /**
     * Keys that restore never removes, so device-specific state such as the sync account survives
     * a restore. restore still writes them when the backup contains them.
     */
    public static final List<String> STRICTLY_LOCAL_PREF_KEYS = Arrays.asList(new String[]{
            PREFS_REMINDER_RINGTONE,
            CURRENT_NAVIGATION_NUM,
            CURRENT_SORT_ORDER,
            NAV_ALL_NOTES_EXPANDED,
            DRAWER_NAVIGATION_HINT_SHOWN,
            SYNC_HINT_SHOWN,
            PREFS_SYNC_ENABLED,
            PREFS_SYNC_ACCOUNT
    });

    /**
     * @return all current preferences with String, Boolean, Integer or Long values.
     */
    public static JSONObject backup(Context context) {
        JSONObject jo = new JSONObject();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Map<String, ?> map = prefs.getAll();
        // Float and string-set values are left out, so they are neither backed up nor restored.
        for (Map.Entry<String, ?> e : map.entrySet()) {

            if (e.getValue() instanceof String || e.getValue() instanceof Boolean ||
                    e.getValue() instanceof Integer || e.getValue() instanceof Long) {
                try {
                    jo.put(e.getKey(), e.getValue());
                } catch (JSONException ex) {
                    // The checked JSONException is rethrown unchecked.
                    throw new RuntimeException(ex);
                }
            }
        }
        return jo;
    }

    /**
     * Selectively wiping all current preferences from the local device, except some device local
     * settings like reminder ringtone, last navigation selection etc.
     * <p>
     * Restores the user preferences in the given backup.
     * </p>
     */
    public static void restore(JSONObject backupPrefs) {
        // erase all existing preferences
        SharedPreferences.Editor ed = prefs().edit();
        // Removals go into the editor rather than into the map being iterated, so the loop never
        // modifies what it walks.
        for (String key : prefs().getAll().keySet()) {
            if (!STRICTLY_LOCAL_PREF_KEYS.contains(key)) {
                ed.remove(key);
            }
        }
        // apply updates the in-memory preferences at once, so the second editor starts from the
        // erased state and the two edits do not mix.
        ed.apply();

        // write all backup preferences
        ed = prefs().edit();
        try {
            // org.json returns a raw Iterator here, hence the suppression.
            @SuppressWarnings("unchecked") Iterator<String> keys = backupPrefs.keys();

            while (keys.hasNext()) {
                final String k = keys.next();
                Object v = backupPrefs.get(k);

                // Values of other JSON types, such as doubles, nested objects or JSONObject.NULL,
                // are skipped.
                if (v instanceof String) ed.putString(k, (String) v);
                else if (v instanceof Boolean) ed.putBoolean(k, (Boolean) v);
                else if (v instanceof Integer) ed.putInt(k, (Integer) v);
                else if (v instanceof Long) ed.putLong(k, (Long) v);
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);

        } finally {
            Log.d(TAG, "Applying restored prefs");
            // Runs even when an exception escapes, so values put before the failure are still
            // applied while the exception propagates.
            ed.apply();
        }
    }

    /**
     * Converts older preference versions as needed.
     *
     * @return true in case of an upgrade
     */
    public static boolean upgrade(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Steps are checked in ascending order, and each runs when the stored version is below its
        // number. Version 0 runs both steps, version 5 only the second, and version 6 or higher
        // none.
        int version = prefs.getInt(PREFS_VERSION_NUMBER, 0);
        boolean upgrade = false;

        if (version < 5) {
            upgradeToVersion5(context, prefs);
            upgrade = true;
        }
        if (version < 6) {
            upgradeToVersion6(context, prefs);
            upgrade = true;
        }
        return upgrade;
    }

    public final static boolean isSyncEnabled() {
        // Needs both the enabled flag and a stored account; an enabled flag without an account
        // counts as disabled.
        return prefs().getBoolean(PrefsSupport.PREFS_SYNC_ENABLED, false)
                && prefs().getString(PrefsSupport.PREFS_SYNC_ACCOUNT, null) != null;
    }

    /**
     * @return a SHA1 hash of the lower cased configured sync account
     */
    public static String getSyncAccountHash() {
        String account = prefs().getString(PrefsSupport.PREFS_SYNC_ACCOUNT, null);
        try {
            // Lower-casing before hashing gives the same hash for accounts that differ only in
            // case; a missing account stays null.
            account = account == null ? null : Util.sha1Hash(account.toLowerCase());
        } catch (Exception ignore) {
        }
        return account;
    }

    private static void upgradeToVersion5(Context context, SharedPreferences prefs) {
        // initDynamicCategories applies its own editor inside this method, before this editor's
        // apply, so the category string and the legacy category removals land first.
        SharedPreferences.Editor ed = prefs.edit();

        // changed default font size from a boolean to a setting string
        boolean legacyLargeFont = prefs.getBoolean(LEGACY_PREFS_DEFAULT_LARGE_TEXT, false);
        // A missing legacy value reads as false, so the result is normal here and stay for the
        // list behavior below.
        ed.putString(PREFS_DEFAULT_FONT_SIZE, legacyLargeFont ? PrefsSupport.TEXT_SIZE_LARGE : PrefsSupport.TEXT_SIZE_NORMAL);
        ed.remove(LEGACY_PREFS_DEFAULT_LARGE_TEXT);

        // changed default checked behavior from a boolean to a setting string
        boolean legacyDefaultCheckedToBottom = prefs.getBoolean(LEGACY_PREFS_DEFAULT_CHECKED_TO_BOTTOM, false);
        ed.putString(PREFS_DEFAULT_LIST_BEHAVIOR, legacyDefaultCheckedToBottom ? CHECKED_ITEMS_BOTTOM : CHECKED_ITEMS_STAY);
        ed.remove(LEGACY_PREFS_DEFAULT_CHECKED_TO_BOTTOM);

        // convert legacy categories
        initDynamicCategories(context, prefs);

        // enable automatic trash cleanup
        ed.putBoolean(PrefsSupport.PREFS_AUTO_CLEANUP_TRASH, true);

        // set version
        ed.putInt(PrefsSupport.PREFS_VERSION_NUMBER, 5);
        // All version 5 changes and the version number go out in one apply.
        ed.apply();
    }

    /**
     * Hands the current preferences to GoogleDriveSyncService.addPrefsForSyncing before the
     * version 6 number is written.
     */
    private static void upgradeToVersion6(Context context, SharedPreferences prefs) {

        // register existing preferences for syncing
        GoogleDriveSyncService.addPrefsForSyncing(prefs);

        SharedPreferences.Editor ed = prefs.edit();

        // set version
        ed.putInt(PrefsSupport.PREFS_VERSION_NUMBER, 6);
        ed.apply();
    }

    /**
     * Parallel arrays: index i pairs a category's color with its default title, and the loop below
     * relies on both having the same length of eight.
     */
    private static final int[] DEFAULT_COLOR_RESOURCES = new int[] {
            R.color.white, R.color.yellow, R.color.orange, R.color.red, R.color.deep_purple, R.color.light_blue, R.color.light_green, R.color.grey};
    private static final int[] DEFAULT_TITLE_RESOURCES = new int[] {
            R.string.title_nav_white, R.string.title_nav_yellow, R.string.title_nav_orange, R.string.title_nav_red,
            R.string.title_nav_violet, R.string.title_nav_blue, R.string.title_nav_green, R.string.title_nav_grey};

    /**
     * Builds one category per color, numbered 0 to 7. Each keeps any title stored under the legacy
     * key pref_category_i, for example pref_category_3 for the red one, and otherwise takes the
     * resource title. Category 0 gets the default flag, and the whole list is stored as one JSON
     * array string under PREFS_CATEGORIES.
     */
    private static void initDynamicCategories(Context context, SharedPreferences prefs) {
        // convert legacy categories
        SharedPreferences.Editor ed = prefs.edit();
        JSONArray arr = new JSONArray();
        for (int i = 0; i < DEFAULT_COLOR_RESOURCES.length; i++) {
            Category c = new Category();
            c.num = i;
            // use a previously stored legacy title if present
            c.title = prefs.getString("pref_category_" + i, context.getResources().getString(DEFAULT_TITLE_RESOURCES[i]));
            c.color = context.getResources().getColor(DEFAULT_COLOR_RESOURCES[i]);
            // the first category is the default one
            if (i == 0) c.setFlag(Category.FLAG_DEFAULT_CATEGORY);
            arr.put(c.toJSON());

            // remove legacy
            if (prefs.contains("pref_category_" + i)) ed.remove("pref_category_" + i);
        }
        ed.putString(PrefsSupport.PREFS_CATEGORIES, arr.toString());
        ed.apply();
    }

    /** The app's default preferences, which the earlier version kept in a static App.prefs. */
    private static SharedPreferences prefs() {
        // Uses the application context from App, so callers need no Context of their own.
        return PreferenceManager.getDefaultSharedPreferences(App.Companion.getAppContext());
    }
}
