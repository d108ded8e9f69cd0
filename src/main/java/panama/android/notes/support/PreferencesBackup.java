package panama.android.notes.support;

import android.content.Context;

import org.json.JSONObject;

import panama.android.notes.App;

/**
 * The preferences as the key/value backup collects and restores them, through the app's Prefs.
 */
public class PreferencesBackup {

    public static JSONObject collect(Context context) {
        return app(context).prefs.backup();
    }

    public static void restore(Context context, JSONObject json) {
        app(context).prefs.restore(json);
    }

    /**
     * Migrates restored preferences of an older version to the current one.
     */
    public static void applyRestored(Context context) {
        app(context).appMigrator.migrateIfNeeded();
    }

    private static App app(Context context) {
        return (App) context.getApplicationContext();
    }
}
