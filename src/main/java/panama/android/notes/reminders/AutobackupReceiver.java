package panama.android.notes.reminders;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Broadcast receiver that starts AutobackupService after a wake lock is acquired; the service
 * releases it once the backup is done.
 */
public class AutobackupReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "onReceive called");

        Intent intentService = new Intent(context, AutobackupService.class);
        intentService.setAction(AutobackupService.ACTION_AUTOBACKUP);
        startWakefulService(context, intentService);
    }

}
