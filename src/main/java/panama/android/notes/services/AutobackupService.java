/*
 * Runs scheduled backups: an alarm repeating every 24 hours from 23:59 broadcasts to
 * AutobackupReceiver, which starts this service with ACTION_AUTOBACKUP. The service compares the
 * last data change time with the newest backup file's modification time, backs up only when data
 * changed since then, and prunes older autobackups. A reschedule action re-reads the autobackup
 * preference and sets or cancels the alarm. Every non-null intent, whichever branch it takes, ends
 * by releasing the receiver's wake lock.
 */
package panama.android.notes.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import androidx.legacy.content.WakefulBroadcastReceiver;

import panama.android.notes.support.BackupSupport;
import panama.android.notes.support.ExternalStorageSupport;

public class AutobackupService extends IntentService {

	private static final String TAG = AutobackupService.class.getSimpleName();

	public static final String ACTION_AUTOBACKUP = "panama.android.notes.ACTION_AUTOBACKUP";
	public static final int AUTOBACKUP_REQUEST_CODE = 1001;

	private static final long AUTOBACKUP_INTERVAL = 24 * 60 * 60 * 1000; // 24
																			// hours
	private static final int MAX_AUTOBACKUPS_TO_KEEP = 3;

	public AutobackupService() {
		super("AutobackupService");
		// Redelivery asks the system to restart the service with the same intent if the process is
		// killed while handling it, so a pending backup is retried rather than dropped.
		setIntentRedelivery(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)
			try {
				if (ACTION_AUTOBACKUP.equals(intent.getAction())) {
					long lastDataChangeMillis = BackupSupport
							.getDataChangedMillis();
					long lastBackupMillis = getLastBackupMillis();
					// With no backup files getLastBackupMillis returns 0, so any recorded change
					// triggers a backup; if no change is newer than the newest backup file,
					// nothing is written or pruned.
					if (lastDataChangeMillis > lastBackupMillis) {
						try {
							BackupSupport.backup(this, true);
							Log.i(TAG, "Autobackup created");
						} catch (Exception e) {
							Log.e(TAG, "Autobackup failed", e);
						}

						// Pruning runs even when the backup threw, since the exception is caught
						// just above.
						pruneAutobackupFiles(MAX_AUTOBACKUPS_TO_KEEP);
					}
				} else if ("panama.android.notes.ACTION_RESCHEDULE".equals(intent
						.getAction())) {
					AutobackupService.scheduleAutoBackup(this);
				}
			} catch (Throwable t) {
				Log.e(TAG, "Exeption handling intent " + t.getMessage(), t);
			} finally {
				// releases the wake lock that AutobackupReceiver took
				WakefulBroadcastReceiver.completeWakefulIntent(intent);
			}
	}

	public static void scheduleAutoBackup(Context context) {
		boolean autobackupOn = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("prefs_key_auto_backup", false);
		scheduleAutoBackup(context, autobackupOn);
	}

	public static void scheduleAutoBackup(Context context, boolean enabled) {
		if (enabled) {
			doScheduleAutobackup(context);
		} else {
			removeAutoBackup(context);
		}
	}

	private static void doScheduleAutobackup(Context context) {

		Log.d(TAG, "scheduleAutobackup called");

		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = createPendingAutobackupIntent(context);

		// The first trigger is today at 23:59:00 local time; if that moment has already passed,
		// the alarm manager fires it immediately and then repeats every 24 hours.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.HOUR_OF_DAY, 23);

		mgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AUTOBACKUP_INTERVAL, pendingIntent);
	}

	private static void removeAutoBackup(Context context) {
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = createPendingAutobackupIntent(context);

		mgr.cancel(pendingIntent);
	}

	/**
	 * Scheduling and cancelling build the same intent with the same request code, so cancel
	 * matches the alarm that setRepeating registered.
	 */
	private static PendingIntent createPendingAutobackupIntent(Context context) {
		// create a pendingIntent for use with the AlarmManager
		Intent intent = new Intent(context, AutobackupReceiver.class);
		intent.setAction(ACTION_AUTOBACKUP);

		return PendingIntent.getBroadcast(context,
				AUTOBACKUP_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Returns the newest lastModified among files accepted by sBackupFileFilter, or 0 when the
	 * directory is null, cannot be listed or holds no matching files.
	 */
	private long getLastBackupMillis() {
		long lastMillis = 0L;

		File dir = ExternalStorageSupport.getBackupDirectory();
		if (dir != null) {
			File[] arr = dir.listFiles(BackupSupport.sBackupFileFilter);
			if (arr != null) {
				for (File f : arr) {
					lastMillis = Math.max(lastMillis, f.lastModified());
				}
			}
		}

		return lastMillis;
	}

	private void pruneAutobackupFiles(int maxNum) {

		File dir = ExternalStorageSupport.getBackupDirectory();
		if (dir != null) {
			File[] arr = dir.listFiles(BackupSupport.sAutoBackupFileFilter);
			if (arr != null) {
				List<File> files = new ArrayList<File>(Arrays.asList(arr));

				Collections.sort(files, BackupSupport.sFileDateComparator);

				// Files from index maxNum onward are deleted; with five files and maxNum 3, the
				// files at positions 3 and 4 in sFileDateComparator order are removed, and with
				// three or fewer nothing is deleted.
				for (int i = maxNum; i < files.size(); i++) {
					files.get(i).delete();
				}
			}
		}
	}
}
