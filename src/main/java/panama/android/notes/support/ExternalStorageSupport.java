/*
 * Locates the app's backup and temp folders on external storage, checks whether that storage is
 * mounted, and tells the user when it is not. The directory getters create the folder tree on
 * demand. They return null when the folder still does not exist afterwards, so callers must check
 * for null.
 */
package panama.android.notes.support;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;

import panama.android.notes.R;

public class ExternalStorageSupport {

    private static final String TAG = ExternalStorageSupport.class.getSimpleName();

    /**
     * Paths relative to the external storage root; each has a parent folder, which mkdirs creates
     * too.
     */
    public static final String TRANSFERS_FOLDER = "memorix/transfers";
    public static final String BACKUP_FOLDER = "memorix/backups";
    public static final String TEMP_FOLDER = "memorix/.tmp";
    private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd-HHmmss");

    /**
     * Read-only media is accepted only when write access is not needed.
     */
    public static boolean isSdMounted(boolean forReadWriteAccess) {
        // Write access needs MEDIA_MOUNTED; read-only use also accepts MEDIA_MOUNTED_READ_ONLY.
        String status = Environment.getExternalStorageState();
        return forReadWriteAccess ? Environment.MEDIA_MOUNTED.equals(status)
                : Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);
    }

    public static File getBackupDirectory() {
        // returns null if the directory could not be created
        File backupDir = null;
        File sdRootDir = Environment.getExternalStorageDirectory();
        File d = new File(sdRootDir.getAbsolutePath(), BACKUP_FOLDER);
        // The result of mkdirs is ignored because it is false when the folder already exists; the
        // exists check decides instead.
        d.mkdirs();
        if (d.exists()) backupDir = d;
        return backupDir;
    }

    public static File getTempDirectory() {
        // returns null if the directory could not be created
        File tmpDir = null;
        File sdRootDir = Environment.getExternalStorageDirectory();
        File d = new File(sdRootDir.getAbsolutePath(), TEMP_FOLDER);
        d.mkdirs();
        if (d.exists()) tmpDir = d;
        return tmpDir;
    }

    public static void informNotMounted(Context context) {
        // Shown as a long toast, with no return value to check.
        Toast.makeText(context, R.string.general_sd_not_mounted_dialog_message, Toast.LENGTH_LONG).show();
    }

}
