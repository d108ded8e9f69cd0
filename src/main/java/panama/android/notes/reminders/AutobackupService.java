/*
 * Runs a once-a-day automatic backup of the note data and keeps the number of automatic backup
 * files bounded. The static helpers read the auto-backup preference and either set or cancel a
 * repeating RTC_WAKEUP alarm whose broadcast goes to AutobackupReceiver, which starts this service
 * with ACTION_AUTOBACKUP while holding a wake lock. onHandleIntent compares the data-change time
 * from BackupSupport with the newest auto-backup file's modification time, writes a backup only
 * when the data is newer, prunes old files, and then releases the wake lock. ACTION_RESCHEDULE
 * only re-applies the preference to the alarm.
 */
package panama.android.notes.reminders;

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

/**
 * Service that manages automatic backups; is activated once per day at a certain time
 * by AutobackupReceiver.
 */
public class AutobackupService extends IntentService {

    public static final String ACTION_AUTOBACKUP = "panama.android.notes.ACTION_AUTOBACKUP";
    public static final String ACTION_RESCHEDULE = "panama.android.notes.ACTION_RESCHEDULE";
    private static final String TAG = AutobackupService.class.getSimpleName();

    /**
     * Returns the last modification date of the latest autobackup file. If no autobackup
     * file exists, zero is returned.
     */
    private long latestBackupTime() {
        // Starting at zero means a missing directory or an empty listing reports "no backup", so
        // any later data change triggers one.
        long t = 0;
        File backupDir = ExternalStorageSupport.getBackupDirectory();
        if(backupDir != null) {
            File[] files = backupDir.listFiles(BackupSupport.sAutoBackupFileFilter);
            if(files != null) {
                for(File f : files) {
                    // File.lastModified yields 0 for a file it cannot read, which leaves the
                    // running maximum unchanged.
                    t = Math.max(t, f.lastModified());
                }
            }
        }
        return t;
    }

    /**
     * Keep no more than keepCount auto-backups, delete the rest.
     * @param keepCount Number of backups to keep
     */
    private void pruneBackups(int keepCount) {
        File backupDir = ExternalStorageSupport.getBackupDirectory();
        if(backupDir != null) {
            File[] fileArr = backupDir.listFiles(BackupSupport.sAutoBackupFileFilter);
            if(fileArr != null) {
                List<File> files = new ArrayList<File>(Arrays.asList(fileArr));
                // Files from index keepCount onward in sFileDateComparator order are deleted. For
                // example, with 13 files and keepCount 10, the last three go.
                Collections.sort(files, BackupSupport.sFileDateComparator);
                for(int i = keepCount; i < files.size(); i++) {
                    files.get(i).delete();
                }
            }
        }
    }

    public static void scheduleIfEnabled(Context context) {
        // A missing preference counts as disabled, so in that case the alarm is cancelled rather
        // than set.
        boolean abEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_key_auto_backup", false);
        setAutobackupEnabled(context, abEnabled);
    }

    public static void setAutobackupEnabled(Context context, boolean enabled) {
        if(enabled) scheduleAutobackup(context);
        else cancelAutobackup(context);
    }

    public static void scheduleAutobackup(Context context) {
        Log.d(TAG, "scheduleAutobackup called");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = createAlarmIntent(context);

        // The first trigger is 23:59:00 on the current day; the millisecond field keeps its
        // current value.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);

        // If 23:59 has already passed today, AlarmManager treats the past start time as due and
        // fires soon, then repeats every day from that start.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public static void cancelAutobackup(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches an equal PendingIntent, so it works only because createAlarmIntent
        // builds the same receiver, action and request code that scheduling used.
        am.cancel(createAlarmIntent(context));
    }

    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, AutobackupReceiver.class);
        intent.setAction(AutobackupService.ACTION_AUTOBACKUP);
        // The receiver, action and request code 1001 identify the alarm, so scheduling again
        // replaces the earlier alarm instead of adding a second one.
        return PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public AutobackupService() {
        // The name labels the worker thread on which queued intents are handled one at a time.
        super("AutobackupService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(ACTION_AUTOBACKUP.equals(intent.getAction())) {
            // Example: data changed at 5000 ms and the newest auto-backup at 4000 ms leads to a
            // backup, while 3000 against 4000 does nothing; with no backup file the right side is
            // 0.
            if (BackupSupport.getDataChangedMillis() > latestBackupTime()) {
                try {
                    BackupSupport.backup(this, true);
                    Log.i(TAG, "Autobackup created");
                } catch (Exception e) {
                    // A failed backup is only logged, and pruning below still runs.
                    Log.e(TAG, "Autobackup failed", e);
                }
                // Pruning keeps at most ten auto-backups (sAutoBackupFileFilter).
                pruneBackups(10);
            }
        } else if(ACTION_RESCHEDULE.equals(intent.getAction())) {
            AutobackupService.scheduleIfEnabled(this);
        }
        // releases the wake lock that AutobackupReceiver took
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

}
