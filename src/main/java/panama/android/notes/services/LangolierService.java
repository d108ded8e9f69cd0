/*
 * Performs periodic cleanup: an alarm every three hours, first firing when scheduled, reaches
 * LangolierReceiver, which starts this service with ACTION_CLEANUP. Each run deletes attachment
 * files no longer referenced by any entry; then, if the auto-cleanup-trash preference is on, it
 * removes trash entries last modified more than 21 days ago. A reschedule action re-registers the
 * alarm. Every non-null intent ends by releasing the receiver's wake lock.
 */
package panama.android.notes.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.legacy.content.WakefulBroadcastReceiver;

import panama.android.notes.model.DBUtil;
import panama.android.notes.model.EntriesFilter;
import panama.android.notes.model.Entry;
import panama.android.notes.support.AttachmentSupport;

public class LangolierService extends IntentService {

	private static final String TAG = LangolierService.class.getSimpleName();

	public static final String ACTION_CLEANUP = "panama.android.notes.ACTION_CLEANUP";
	/**
	 * Shares the value 1001 with the autobackup request code; the two pending intents still stay
	 * distinct because they target different receivers and actions.
	 */
	public static final int CLEANUP_REQUEST_CODE = 1001;

	private static final long CLEANUP_INTERVAL = 3 * 60 * 60 * 1000; // 3 hours
	// don't delete anything younger than 15 minutes
	private static final long SAFETY_TIME_MILLIS = 15 * 60 * 1000; // 15 minutes
	// don't delete anything from Trash younger than 21 days
	private static final long TRASH_CLEANUP_SAFETY_TIME_MILLIS = 21 * 24 * 60 * 60 * 1000L;

	public LangolierService() {
		super("LangolierService");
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
				if (ACTION_CLEANUP.equals(intent.getAction())) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(this);

					// Attachment cleanup runs on every cleanup intent, passing the 15 minute
					// safety time as delayMillis; trash cleanup only runs when the preference is
					// enabled.
					LangolierService.cleanupAttachmentsDelayed(this,
							SAFETY_TIME_MILLIS);

					if (prefs.getBoolean("prefs_key_auto_cleanup_trash", false)) {
						LangolierService.cleanupTrash(this);
					}
				} else if ("panama.android.notes.ACTION_RESCHEDULE".equals(intent
						.getAction())) {
					LangolierService.schedule(this);
				}
			} catch (Throwable t) {
				Log.e(TAG, "Exception handling intent " + t.getMessage(), t);
			} finally {
				// releases the wake lock that LangolierReceiver took
				WakefulBroadcastReceiver.completeWakefulIntent(intent);
			}
	}

	public static void schedule(Context context) {

		Log.d(TAG, "schedule called");

		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = createPendingCleanupIntent(context);

		// The first trigger is the current time, so a cleanup runs right away and then every three
		// hours.
		Calendar instance = Calendar.getInstance();

		mgr.setRepeating(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(),
				CLEANUP_INTERVAL, pendingIntent);
	}

	public static void remove(Context context) {
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = createPendingCleanupIntent(context);

		mgr.cancel(pendingIntent);
	}

	private static PendingIntent createPendingCleanupIntent(Context context) {
		// create a pendingIntent for use with the AlarmManager
		Intent intent = new Intent(context, LangolierReceiver.class);
		intent.setAction(ACTION_CLEANUP);

		return PendingIntent.getBroadcast(context,
				CLEANUP_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Passes zero as delayMillis, so no safety time is given to deleteUnusedAttachments.
	 */
	public static void cleanupAttachmentsImmediately(Context context) {
		cleanupAttachmentsDelayed(context, 0L);
	}

	public static void cleanupTrash(Context context) {

		// Entries last modified before this cutoff are old enough to delete; at now = day 30 the
		// cutoff is day 9, so an entry trashed on day 5 goes and one from day 12 stays.
		long trashold = System.currentTimeMillis()
				- TRASH_CLEANUP_SAFETY_TIME_MILLIS;

		DBUtil db = DBUtil.getInstance(context);
		EntriesFilter filter = new EntriesFilter.Builder()
				.setState(EntriesFilter.STATE_TRASH)
				.setSortOrder(EntriesFilter.SORT_ORDER_MODIFIED_AT).build();

		// entries are sorted by lastModifiedMillis, that's why we can stop as
		// soon we do not find any to delete
		List<Entry> entries = db.getEntries(filter);
		// Walks from the end of the list and stops at the first entry at or after the cutoff,
		// relying on SORT_ORDER_MODIFIED_AT placing the oldest entries last.
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry e = entries.get(i);
			if (e.lastModifiedMillis >= trashold)
				break;
			db.deleteEntry(e);
			Log.d(TAG,
					String.format(
							"deleted entry #%s, lastModified=%d from trash",
							e.id, e.lastModifiedMillis));
		}
	}

	private static void cleanupAttachmentsDelayed(Context context,
			long delayMillis) {
		Log.d(TAG, "cleanupBackups");
		Set<String> attachmentsInUse = collectAttachmentsInUse(context);
		AttachmentSupport.deleteUnusedAttachments(context, delayMillis,
				attachmentsInUse);
	}

	private static Set<String> collectAttachmentsInUse(Context context) {
		Set<String> names = new HashSet<String>();

		DBUtil db = DBUtil.getInstance(context);
		// Attachments of every entry returned by a default EntriesFilter count as in use; the set
		// collapses names shared by several entries.
		List<Entry> entries = db.getEntries(new EntriesFilter());

		for (Entry e : entries) {
			names.addAll(e.attachments);
		}
		return names;
	}
}
