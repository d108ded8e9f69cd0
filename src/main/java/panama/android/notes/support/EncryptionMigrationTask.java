/*
 * Runs the encryption migration for one password off the UI thread while the activity shows a busy
 * overlay. onPreExecute locks the vault and shows the overlay. doInBackground migrates and, when
 * asked, sets up the remote compatibility check and starts a sync. onPostExecute or onCancelled
 * hides the overlay again. A failure travels from the background to onPostExecute through
 * mException, and the failure branch also disables sync.
 */
package panama.android.notes.support;

import android.os.AsyncTask;
import android.util.Log;

import panama.android.notes.GoogleServicesActivity;
import panama.android.notes.R;
import panama.android.notes.services.GoogleDriveSyncService;

/*
 * Migrates the local encryption using the current password. Optionally it also requests a remote encryption
 * compatibility check and triggers a sync.
 */
public class EncryptionMigrationTask extends AsyncTask<String, Void, Boolean> {
    private final String TAG = EncryptionMigrationTask.class.getSimpleName();

    private GoogleServicesActivity mActivity;
    /**
     * When true, a successful local migration is followed by the remote check setup and a forced
     * sync.
     */
    private boolean mHandleRemoteCompatibility;
    private String mCurrentPassword;

    /**
     * Set only in the catch block, and read only when the result is false.
     */
    private Exception mException;

    public EncryptionMigrationTask(GoogleServicesActivity activity, boolean handleRemoteCompatibility) {
        mActivity = activity;
        mHandleRemoteCompatibility = handleRemoteCompatibility;
    }

    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the vault is locked before migration
        // starts.
        CryptoUtils.lockVaultImmediately();
        mActivity.showBusyOverlay(true);
    }

    protected Boolean doInBackground(String... params) {
        mCurrentPassword = params[0];

        // The password is the first execute argument; null skips all work and still reports
        // success.
        if (mCurrentPassword == null) return true;
        try {
            CryptoUtils.migrateEncryption(mCurrentPassword);

            // Reached only if migrateEncryption did not throw; an exception from any step lands in
            // the catch and yields false.
            if (mHandleRemoteCompatibility) {
                GoogleDriveSyncService.requireCompatibleEncryptionCheck(mCurrentPassword);
                GoogleDriveSyncService.triggerSync(mActivity, true);
            }

        } catch(Exception e) {
            mException = e;
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result == true) {
            Util.toast(mActivity, mActivity.getString(R.string.toast_encryption_migration_done));
        } else {
            // mException is non-null here, because false is returned only from the catch.
            Log.e(TAG, mException.getMessage(), mException);
            Util.toast(mActivity, mActivity.getString(R.string.toast_encryption_migration_failed, mException.getMessage()));

            // sync is disabled after a failed migration
            mActivity.disableSync();
        }

        mActivity.showBusyOverlay(false);
    }

    @Override
    protected void onCancelled() {
        // Cancellation skips onPostExecute, so the overlay must be hidden here as well.
        mActivity.showBusyOverlay(false);
    }
}
