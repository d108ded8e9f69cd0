/*
 * Handles a snooze request without any UI. When the intent carries the snooze action, it loads the
 * entry by id, cancels its notification and moves its reminder one hour later. It also sets flag
 * 1, saves the entry, schedules the new reminder and shows a toast. It finishes in every case.
 */
package panama.android.notes;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;
import panama.android.notes.reminders.ReminderService;

/**
 * This activity doesn't have a UI. It postpones the reminder of an entry and finishes right away.
 */
public class SnoozeActivity extends Activity {

    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long SNOOZE_INTERVAL_1 = 1000 * 60 * 60; // 1 hour

    public static final String ACTION_SNOOZE_1 = "panama.android.notes.SNOOZE_1";

    private DBUtil mDB = null;

    @Override
    protected void onResume() {
        super.onResume();

        mDB = DBUtil.getInstance(this);

        Intent intent = getIntent();
        final String action = intent.getAction();
        // Clearing the action stops a later onResume of this same intent from snoozing a second
        // time.
        intent.setAction(null);

        if (ACTION_SNOOZE_1.equals(action)) {
            // Falls back to id 0 when the extra is absent.
            long id = intent.getLongExtra(BaseNotesActivity.EXTRA_ENTRY_ID, 0);
            Entry e = mDB.getEntryById(id);
            ReminderService.cancelNotification(this, e);

            // The hour is added to the stored reminder time, not to now: a 9:00 reminder snoozed
            // at 9:20 moves to 10:00.
            e.remindMillis += SNOOZE_INTERVAL_1;
            e.setFlag(1L);
            // The entry is saved before the reminder is scheduled from it.
            mDB.updateEntry(e);
            ReminderService.scheduleReminder(this, e);
            Toast.makeText(this, R.string.toast_reminder_snoozed, Toast.LENGTH_LONG).show();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
