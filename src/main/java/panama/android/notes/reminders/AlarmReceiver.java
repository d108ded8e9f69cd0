package panama.android.notes.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * Receives the ALARM intent which is issued via the Android AlarmManager
 * and hands it over to the {@link ReminderService} while holding a wake lock.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "onReceive called");
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                (PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
                AlarmReceiver.class.getSimpleName());
        wl.acquire();
        try {
            Intent msgIntent = new Intent(context, ReminderService.class);
            msgIntent.setAction(ReminderService.ACTION_REMIND);
            msgIntent.putExtra("panama.android.notes.entry_id",
                    intent.getLongExtra("panama.android.notes.entry_id", 0L));
            context.startService(msgIntent);
        } finally {
            wl.release();
        }
    }
}
