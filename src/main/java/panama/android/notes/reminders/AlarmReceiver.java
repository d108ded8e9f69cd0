/*
 * Turns an alarm broadcast into an ACTION_REMIND request for ReminderService, carrying over the
 * entry id. It starts the service under a wake lock, so the device stays awake until the service
 * finishes.
 */
package panama.android.notes.reminders;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;
import panama.android.notes.BaseNotesActivity;

/**
 * Receives the ALARM intent which is issued via the Android AlarmManager
 * and hands it over to the {@link ReminderService} while holding a wake lock, which the service
 * releases once it has reminded.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "onReceive called");
        Intent msgIntent = new Intent(context, ReminderService.class);
        msgIntent.setAction(ReminderService.ACTION_REMIND);
        // A missing id becomes 0, which ReminderService.doRemind treats as nothing to remind.
        msgIntent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID,
                intent.getLongExtra(BaseNotesActivity.EXTRA_ENTRY_ID, 0L));
        startWakefulService(context, msgIntent);
    }
}
