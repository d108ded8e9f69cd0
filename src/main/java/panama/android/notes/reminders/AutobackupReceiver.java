package panama.android.notes.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * Broadcast receiver that starts AutobackupService after a wake lock is acquired.
 */
public class AutobackupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "onReceive called");

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE makes the screen stay on a little longer after release. The lock is
        // tagged with this class name.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, AutobackupReceiver.class.getSimpleName());
        // This lock has no timeout, so the finally block must release it even when starting the
        // service throws.
        wakeLock.acquire();

        try {
            Intent intentService = new Intent(context, AutobackupService.class);
            intentService.setAction(AutobackupService.ACTION_AUTOBACKUP);
            context.startService(intentService);
        } finally {
            wakeLock.release();
        }
    }

}
