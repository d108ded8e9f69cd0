/*
 * Base activity that links the app to Google Drive sync and to the sync service's local
 * broadcasts. On each resume it registers one receiver for four broadcast actions, then reads the
 * stored sync flag. When the flag is set, it builds an OAuth2 credential and either triggers a
 * sync or opens the account picker; when it is not set, it clears all sync state. Results from the
 * account picker, the authorization screen and the Play services dialog come back through
 * onActivityResult. The receiver passes finished syncs to onSyncDone and sends errors back into
 * those same flows, while mLoggedIn gates every sync request.
 */
package panama.android.notes;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;
import panama.android.notes.model.SyncLink;
import panama.android.notes.services.GoogleDriveSyncService;
import panama.android.notes.services.ReminderService;
import panama.android.notes.support.BackupSupport;
import panama.android.notes.support.CategorySupport;
import panama.android.notes.support.MasterPhraseMigrationFailedException;
import panama.android.notes.support.PrefsSupport;
import panama.android.notes.support.Util;

public class GoogleServicesActivity extends BaseActivity {
	private static final String TAG = GoogleServicesActivity.class.getSimpleName();

	/**
	 * Request codes for the three result flows; onActivityResult switches on them and forwards any
	 * other code to the superclass.
	 */
	public static final int REQUEST_ACCOUNT_PICKER = 7800;
	public static final int REQUEST_AUTHORIZATION = 7801;
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 7802;

	/**
	 * Rebuilt by each enableSync call and set to null by disableSync; chooseAccount takes its
	 * picker intent from this credential.
	 */
	private GoogleAccountCredential mCredential;
	/**
	 * Set to true only in enableSync once a stored account name exists; sync and invokeSyncService
	 * refuse to run while it is false, and getSyncAccount returns null.
	 */
	private boolean mLoggedIn;

	private SyncServiceReceiver mSyncServiceReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once per activity instance but registered only between onResume and onPause, so
		// broadcasts are handled only while the activity is in the foreground.
		mSyncServiceReceiver = new SyncServiceReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The same receiver object is registered under four filters; the single unregisterReceiver
		// call in onPause removes all four registrations.
		LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(this);
		bmgr.registerReceiver(mSyncServiceReceiver, new IntentFilter(
				"panama.android.notes.EXCEPTION_BROADCAST"));
		bmgr.registerReceiver(mSyncServiceReceiver, new IntentFilter(
				"panama.android.notes.SYNC_DONE_BROADCAST"));
		bmgr.registerReceiver(mSyncServiceReceiver, new IntentFilter(
				"panama.android.notes_SYNCING_BROADCAST"));
		bmgr.registerReceiver(mSyncServiceReceiver, new IntentFilter(
				"panama.android.notes_DONOTDISTURB_BROADCAST"));

		if (getPrefs().getRaw().getBoolean("prefs_key_sync_enabled", false)) {
			enableSync();
		} else {
			disableSync();
		}

		// Reports the service's current syncing state right away, so a sync already running when
		// the activity resumes is reflected without waiting for a broadcast.
		if (PrefsSupport.isSyncEnabled()) {
			onSyncStateChanged(GoogleDriveSyncService.isSyncing());
		}
	}

	@Override protected void onPause() {
		super.onPause();

		LocalBroadcastManager bmgr = LocalBroadcastManager.getInstance(this);
		bmgr.unregisterReceiver(mSyncServiceReceiver);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// If the user declined the Play services dialog, the check runs again; it shows the
			// dialog again, or finishes the activity if the error cannot be resolved.
			case REQUEST_GOOGLE_PLAY_SERVICES:
				if (resultCode != Activity.RESULT_OK) {
					checkPlayServices();
				}
				break;
			case REQUEST_ACCOUNT_PICKER:
				// This only stores the account. mLoggedIn is set and sync starts in the next
				// enableSync, which onResume runs after this result; a recreated activity has no
				// credential yet, and enableSync builds it with the stored account.
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
					String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						if (mCredential != null) mCredential.setSelectedAccountName(accountName);
						getPrefs().getRaw().edit().putString("prefs_key_sync_account", accountName).apply();
					}
				} else if (resultCode == RESULT_CANCELED) {
					disableSync();
					showMissingSyncPrerequisitesDialog();
				}
				break;
			case REQUEST_AUTHORIZATION:
				// If authorization was refused, the user is sent back to the account picker to try
				// again or choose another account.
				if (resultCode != Activity.RESULT_OK) {
					chooseAccount();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Needs Play services first. With a stored account it logs in and starts a user-triggered
	 * sync; without one it opens the picker, whose result is stored and then picked up by the next
	 * call.
	 */
	public void enableSync() {
		mLoggedIn = false;

		if (checkPlayServices()) {
			String selectedAccountName = getPrefs().getRaw().getString("prefs_key_sync_account", null);
			mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
					Arrays.asList(GoogleDriveSyncService.SCOPES)).setBackOff(
					new ExponentialBackOff()).setSelectedAccountName(
					selectedAccountName);

			if (mCredential.getSelectedAccountName() == null) {
				chooseAccount();
			} else {
				mLoggedIn = true;
				sync(true);
			}
		} else {
			disableSync();
			showMissingSyncPrerequisitesDialog();
		}
	}

	/**
	 * Clears login state, the stored flag and the account, resets the sync service and deletes
	 * every sync link, so a later enableSync begins with no stored links.
	 */
	public void disableSync() {
		mLoggedIn = false;
		mCredential = null;

		getPrefs().getRaw().edit()
			.putBoolean("prefs_key_sync_enabled", false)
			.remove("prefs_key_sync_account")
			.apply();

		GoogleDriveSyncService.reset();
		DBUtil.getInstance(this).deleteSyncLinks();
	}

	protected String getSyncAccount() {
		return mLoggedIn? getPrefs().getRaw().getString("prefs_key_sync_account", null) : null;
	}

	/**
	 * Called after local edits: informs backup, then requests a background sync, which does
	 * nothing while logged out.
	 */
	public void notifyDataChanged() {
		BackupSupport.dataChanged();
		sync(false);
	}

	/**
	 * For each changed entry still in the database, brings its reminder and pin state in line with
	 * the entry's flags. A change to the category preference reloads the categories. Example: two
	 * entry changes, one of them deleted locally, give entryCount 1, so widgets refresh. A null
	 * list, as sent after an error, does nothing here.
	 */
	protected void onSyncDone(List<SyncLink> changes) {
		if (changes != null) {
			int entryCount = 0;
			for (SyncLink change : changes) {
				if ("entry".equals(change.type)) {
					Entry entry = DBUtil.getInstance(this).getEntryByUUID(change.uuid);
					// Entries that no longer exist locally are skipped and not counted, so they
					// alone never refresh widgets.
					if (entry == null) {
						continue;
					}

					entryCount++;
					if (entry.isReminderOn()) {
						getApp().reminderUtils.get().scheduleReminder(this, entry);
					} else {
						getApp().reminderUtils.get().removeReminder(entry);
					}

					if (entry.isPinned()) {
						getApp().reminderUtils.get().pinEntry(entry);
					} else {
						getApp().reminderUtils.get().unpinEntry(entry);
					}
				} else if ("preference".equals(change.type)) {
					if ("pref_categories".equals(change.uuid)) {
						CategorySupport.loadCategories(this);
					}
				} else if ("attachment".equals(change.type)) {
					// nothing to do for attachments
				}
			}

			if (entryCount > 0) {
				refreshWidgets();
			}
		}
	}

	protected void onSyncStateChanged(boolean isSyncing) {
		Log.d(TAG, "isSyncing = " + isSyncing);
	}

	/**
	 * Returns false without contacting the service while logged out; otherwise returns whatever
	 * triggerSync reports.
	 */
	protected boolean sync(boolean userTriggered) {
		if (!mLoggedIn) {
			Log.d(TAG, "Not logged in");
			return false;
		}

		return GoogleDriveSyncService.triggerSync(this, userTriggered);
	}

	/**
	 * Starts the sync service with the given action only when logged in and online; true means
	 * startService found the service component.
	 */
	protected boolean invokeSyncService(String action) {
		if (!mLoggedIn) {
			Log.d(TAG, "Not logged in");
		} else if (Util.isDeviceOnline(this)) {
			Intent service = new Intent(this, GoogleDriveSyncService.class);
			service.setAction(action);

			ComponentName name = startService(service);
			if (name != null) {
				return true;
			}
		} else {
			Log.d(TAG, "No network connection, not syncing.");
		}
		return false;
	}

	private void chooseAccount() {
		startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
	}

	/**
	 * Returns true only on SUCCESS. A resolvable error shows the Play services dialog, whose
	 * result returns under REQUEST_GOOGLE_PLAY_SERVICES; any other error finishes the activity.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int status = apiAvailability.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(status)) {
				apiAvailability.getErrorDialog(this, status, GoogleServicesActivity.REQUEST_GOOGLE_PLAY_SERVICES)
						.show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	private void showMissingSyncPrerequisitesDialog() {
		showSimpleDialog(getString(R.string.title_dialog_missing_sync_prerequisites),
				getString(R.string.msg_dialog_missing_sync_prerequisites));
	}

	/**
	 * Inner class, so each action can call the activity's methods directly; the action string
	 * alone selects the branch.
	 */
	private class SyncServiceReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive " + intent.getAction());

			if ("panama.android.notes.SYNC_DONE_BROADCAST".equals(intent.getAction())) {
				// The change list arrives as a Serializable under the key "changes", inside a
				// bundle extra, and an unchecked cast restores its list type.
				ArrayList<SyncLink> changes =
						(ArrayList<SyncLink>) intent.getBundleExtra("panama.android.notes.CHANGES")
								.getSerializable("changes");

				onSyncDone(changes);
			} else if ("panama.android.notes_SYNCING_BROADCAST".equals(intent.getAction())) {
				boolean isSyncing = intent.getBooleanExtra("panama.android.notes.STATE", false);

				onSyncStateChanged(isSyncing);
			} else if ("panama.android.notes_DONOTDISTURB_BROADCAST".equals(intent.getAction())) {
				// The busy flag defaults to false when absent; a missing or empty toast text shows
				// no toast.
				boolean busy = intent.getBooleanExtra("panama.android.notes.STATE", false);
				String toast = intent.getStringExtra("panama.android.notes.TOAST");

				showBusyOverlay(busy);
				if (!TextUtils.isEmpty(toast)) {
					Util.toast(GoogleServicesActivity.this, toast);
				}
			} else if ("panama.android.notes.EXCEPTION_BROADCAST".equals(intent.getAction())) {
				// An error also ends the sync, so onSyncDone receives null first, which does
				// nothing in this class.
				onSyncDone(null);

				Serializable data = intent.getSerializableExtra("panama.android.notes.EXCEPTION");
				// Play services errors rerun the check. Recoverable auth errors launch the intent
				// carried in the exception, and its result returns as REQUEST_AUTHORIZATION. A
				// failed master phrase migration turns sync off. Any other exception is only
				// logged.
				if (data instanceof GooglePlayServicesAvailabilityIOException) {
					checkPlayServices();
				} else if (data instanceof UserRecoverableAuthIOException) {
					UserRecoverableAuthIOException e = (UserRecoverableAuthIOException) data;
					startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				} else if (data instanceof MasterPhraseMigrationFailedException) {
					MasterPhraseMigrationFailedException e = (MasterPhraseMigrationFailedException) data;
					Log.e(TAG, "Masterphrasemigration failed, disabling sync");
					Util.toast(GoogleServicesActivity.this, getString(R.string.toast_encryption_migration_failed,
							e.getMessage()));
					disableSync();
				} else if (data instanceof Exception) {
					Exception e = (Exception) data;
					Log.d(TAG, "The following error occurred:\n" + e.getMessage(), e);
				}
			}
		}
	}
}
