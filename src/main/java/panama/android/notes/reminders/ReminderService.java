/*
 * Schedules, cancels and delivers note reminders. scheduleReminder and removeReminder build the
 * same broadcast PendingIntent for an entry, with entryIdDigest as request code, so a later
 * removal matches the alarm set earlier. When the alarm fires, AlarmReceiver forwards the entry id
 * here with ACTION_REMIND. doRemind then clears the entry's flag in the database and posts a
 * notification whose id is also entryIdDigest, which cancelNotification relies on.
 * ACTION_RESCHEDULE re-arms every entry the database reports as having a reminder.
 */
package panama.android.notes.reminders;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import androidx.legacy.content.WakefulBroadcastReceiver;

import panama.android.notes.BaseNotesActivity;
import panama.android.notes.NoteActivity;
import panama.android.notes.R;
import panama.android.notes.SnoozeActivity;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;
import panama.android.notes.support.Util;

/**
 * Does the hard work of creating the notification using the NotificationManager
 */
public class ReminderService extends IntentService {

    private static final String TAG = ReminderService.class.getSimpleName();

    public static final String ACTION_REMIND = "panama.android.notes.ACTION_REMIND";

    public static final String ACTION_RESCHEDULE = "panama.android.notes.ACTION_RESCHEDULE";

    public ReminderService() {
        super("ReminderService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * IntentService runs this on a worker thread, one intent at a time. Intents with any other
     * action do nothing, but they still release their wake lock below.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_REMIND.equals(intent.getAction())) {
            doRemind(intent);
        } else if (ACTION_RESCHEDULE.equals(intent.getAction())) {
            doRescheduleAfterBoot(intent);
        }
        // releases the wake lock that AlarmReceiver took
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Does nothing for id 0, the default when the extra is absent. The entry is saved with flag 1
     * cleared before the notification is built.
     */
    private void doRemind(Intent intent) {
        long entryId = intent.getLongExtra(BaseNotesActivity.EXTRA_ENTRY_ID, 0L);
        if (entryId != 0) {
            DBUtil db = DBUtil.getInstance(this);
            Entry entry = db.getEntryById(entryId);
            // clear the reminder flag
            entry.clearFlag(1L);
            db.updateEntry(entry);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String plainText = entry.getPlainText();
            // A null or empty plain text is shown as an empty string. The vibration pattern waits
            // 0 ms, vibrates 400 ms, pauses 300 ms and vibrates 400 ms.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_reminder)
                    .setContentTitle(entry.getReadableTitle())
                    .setContentText(TextUtils.isEmpty(plainText) ? "" : plainText)
                    .setSound(soundUri)
                    .setVibrate(new long[] { 0, 400, 300, 400 })
                    .setWhen(entry.remindMillis) // show relative to reminder time
                    .setAutoCancel(true);
            // setup the Note Page Activity to be called from here
            Intent gotoPageIntent = new Intent(this, NoteActivity.class);
            gotoPageIntent.setAction(BaseNotesActivity.ACTION_GOTO_ENTRY);
            gotoPageIntent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entryId);
            // The entry id, cast to int, is the request code, so entries with different ids get
            // separate PendingIntents.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int)entryId,
                    gotoPageIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);

            // add action to set new reminder
            Intent snoozeIntent = new Intent(this, SnoozeActivity.class);
            // The snooze action opens SnoozeActivity with this action string and the entry id.
            snoozeIntent.setAction("panama.android.notes.SNOOZE_1");
            snoozeIntent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entryId);
            PendingIntent actionIntent = PendingIntent.getActivity(this, (int)entryId,
                    snoozeIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_alert_22dp,
                    getString(R.string.note_remind_1h_later_action), actionIntent);
            // show the notification
            NotificationManager mgr = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under entryIdDigest replaces an earlier notification of the same entry and
            // lets cancelNotification remove it later.
            mgr.notify(entryIdDigest(entryId), builder.build());
        }
    }

    /**
     * Cancels the notification of the given entry (if it was not already canceled via swipe or otherwise)
     * @param context
     */
    public static void cancelNotification(Context context, Entry entry) {
        NotificationManager mgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // entry.id is held as a string here, and Long.parseLong throws NumberFormatException if it
        // is not a decimal number.
        mgr.cancel(entryIdDigest(Long.parseLong(entry.id)));
    }

    /**
     * Reschedules all reminders from the database
     * @param intent
     */
    private void doRescheduleAfterBoot(Intent intent) {
        Log.d(TAG, "doRescheduleAfterBoot called");
        DBUtil db = DBUtil.getInstance(this);
        // Each entry is passed to scheduleReminder as is, so a remindMillis already in the past
        // reaches AlarmManager unchanged, and AlarmManager fires such an alarm at once.
        List<Entry> entries = db.getEntriesWithReminder();
        for (Entry e : entries) {
            scheduleReminder(this, e);
        }
    }

    /**
     * Schedules a reminder for the given entry, by adding a {@link PendingIntent}
     * to the Android {@link AlarmManager}.
     * @param context
     * @param entry
     */
    public static void scheduleReminder(Context context, Entry entry) {
        Log.d(TAG, "scheduleReminder called for entry " + entry);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context, Long.parseLong(entry.id));
        // RTC_WAKEUP reads remindMillis as wall-clock epoch milliseconds and wakes the device for
        // delivery. Scheduling the same entry again replaces its earlier alarm, because
        // AlarmManager treats matching PendingIntents as one alarm.
        mgr.set(AlarmManager.RTC_WAKEUP, entry.remindMillis, pendingIntent);
    }

    /**
     * Removes a reminder by entryId, by getting the already existing {@link PendingIntent}
     * from the system and cancelling it with the Android {@link AlarmManager}.
     * @param context
     * @param entryId
     */
    public static void removeReminder(Context context, long entryId) {
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilding the intent with the same target, action and request code gives a
        // PendingIntent equal to the scheduled one, which is what AlarmManager.cancel matches on.
        // The extras play no part in that match.
        PendingIntent pendingIntent = createPendingIntent(context, entryId);
        mgr.cancel(pendingIntent);
    }

    private static PendingIntent createPendingIntent(Context context, long entryId) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_REMIND);
        intent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entryId);
        // All alarm PendingIntents share target class and action, so the request code from
        // entryIdDigest is what tells one entry's alarm from another's.
        return PendingIntent.getBroadcast(context, entryIdDigest(entryId), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private static int entryIdDigest(long id) {
        // The id is cast to int first and then reduced modulo Integer.MAX_VALUE, so non-negative
        // ids below Integer.MAX_VALUE pass through unchanged: id 42 gives 42.
        return (int)id % Integer.MAX_VALUE;
    }

}
