package panama.android.notes.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * Receives the repeating cleanup alarm and forwards it to LangolierService as ACTION_CLEANUP.
 */
public class LangolierReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(getClass().getSimpleName(), "onReceive called");

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE,
				LangolierReceiver.class.getSimpleName());

		wl.acquire();
		// The finally block releases the wake lock even when startService throws, so it is never
		// left held.
		try {
			Intent backupIntent = new Intent(context, LangolierService.class);
			backupIntent.setAction(LangolierService.ACTION_CLEANUP);
			context.startService(backupIntent);
		} finally {
			wl.release();
		}
	}
}
