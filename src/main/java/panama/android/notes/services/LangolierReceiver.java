/*
 * Turns each cleanup alarm broadcast into a wakeful start of LangolierService with ACTION_CLEANUP,
 * keeping the device awake until the service has handled the intent.
 */
package panama.android.notes.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class LangolierReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(getClass().getSimpleName(), "onReceive called");

		// The wake lock is held until LangolierService has handled the intent.
		Intent backupIntent = new Intent(context, LangolierService.class);
		backupIntent.setAction(LangolierService.ACTION_CLEANUP);
		startWakefulService(context, backupIntent);
	}
}
