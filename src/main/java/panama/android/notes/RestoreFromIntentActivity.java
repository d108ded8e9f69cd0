/*
 * Receives an opened or shared file and either offers to restore it as a backup or turns its
 * content into a new note. onCreate takes the URI from the intent's data, or else from the first
 * clip item. A URI that BackupManager accepts as a backup leads to a confirm dialog whose restore
 * button forwards the URI to OverviewActivity with the restore action. Any other URI is read as
 * text and opened in NoteActivity as a new entry. With no URI, the activity simply finishes.
 */
package panama.android.notes;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Inject;

import panama.android.notes.support.BackupManager;
import panama.android.notes.support.FileUtils;

import timber.log.Timber;

public class RestoreFromIntentActivity extends Activity {
    @Inject BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.appComponent.inject(this);
        
        Intent intent = getIntent();
        Uri uri = null;
        // Data takes priority; clip data is checked only when data is null, and only on API 16 or
        // higher, where getClipData exists.
        if (intent.getData() != null) {
            uri = intent.getData();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                intent.getClipData() != null &&
                intent.getClipData().getItemCount() > 0) {
            uri = intent.getClipData().getItemAt(0).getUri();
        }

        // In the backup case finish is not called here; on that path it is called from the
        // dialog's restore button.
        if (uri != null) {
            if (isBackupFile(uri)) {
                confirmAndRestoreFromUri(uri);
            } else {
                // not a backup file, so just create a new note
                createNoteAtHome(getTextFromIntent(intent));
                finish();
            }
        } else {
            finish();
        }
    }

    private void confirmAndRestoreFromUri(final Uri uri) {
        new AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_launcher)
            .setTitle(R.string.backups_restore_dialog_title)
            .setMessage(R.string.backups_confirm_restore_dialog_message)
            .setNegativeButton(R.string.general_cancel_action, null)
            .setPositiveButton(R.string.backups_restore_action, (d, w) -> {
                restoreAtHome(uri);
                finish();
            })
            .show();
    }

    /**
     * File URIs take their name from the last path segment and content URIs from FileUtils. Any
     * other scheme yields null and returns false without asking BackupManager. The name is tested
     * only for null; the decision itself is BackupManager.isBackup on the URI.
     */
    private boolean isBackupFile(Uri uri) {
        String filename;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            filename = uri.getLastPathSegment();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            filename = FileUtils.getFileName(this, uri);
        } else {
            filename = null;
        }

        return filename != null && backupManager.isBackup(uri);
    }

    /**
     * Follows onCreate's order of sources: data first, then the first clip item through
     * ClipData.Item.coerceToText, and an empty string when neither is present.
     */
    private CharSequence getTextFromIntent(Intent intent) {
        if (intent.getData() != null) {
            return coerceToText(intent.getData());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                intent.getClipData() != null &&
                intent.getClipData().getItemCount() > 0) {
            return intent.getClipData().getItemAt(0).coerceToText(this);
        }

        return "";
    }

    /**
     * Convert the Uri to text form, if possible.
     * @return If the Uri can be converted to text, that is returned. If reading fails,
     *         the error's description is returned. Else, the Uri is converted to a
     *         string and returned.
     */
    public CharSequence coerceToText(Uri uri) {
    	FileInputStream is = null;
        // Requests any text MIME type; openTypedAssetFileDescriptor may return null, and then
        // createInputStream throws the NullPointerException caught below.
        try {
        	is = getContentResolver().openTypedAssetFileDescriptor(
        	        uri, "text/*", null).createInputStream();
            return FileUtils.toString(is);
        } catch (NullPointerException e) {
        	// Ignore; fall back to the Uri string.
        } catch (FileNotFoundException e) {
            // Ignore; this is just content coercion.
        } catch (OutOfMemoryError | IOException e) {
            // Running out of memory or a read error is reported as text, so the new note holds the
            // exception's description instead of the content.
            Timber.w(e, "Failure loading text");
            return e.toString();
        } finally {
        	// Close failures are swallowed, because by then the result has already been decided by
        	// the read or by an earlier error.
        	if (is != null) {
        		try {
					is.close();
				} catch (IOException ex) {
				}
        	}
        }
        // Reached after the NullPointerException or FileNotFoundException cases; e.g. a content
        // URI with no text form becomes a note whose body is the URI string.
        return uri.toString();
    }

    private void restoreAtHome(Uri uri) {
        Intent intent = new Intent(this, OverviewActivity.class);
        // CLEAR_TOP delivers the restore intent to an OverviewActivity already in the task and
        // closes the activities above it, rather than stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(BaseNotesActivity.ACTION_RESTORE);
        intent.setData(uri);
        // passes on the read grant this activity received with the uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void createNoteAtHome(CharSequence sharedText) {
        Intent intent = new Intent(this, NoteActivity.class);
        intent.setAction(BaseNotesActivity.ACTION_ADD_ENTRY);
        // A null text is replaced by an empty string, so the extra is always a String.
        intent.putExtra(Intent.EXTRA_TEXT, sharedText != null ? sharedText.toString() : "");
        startActivity(intent);
    }
}
