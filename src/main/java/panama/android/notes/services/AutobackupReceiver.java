/*
 * Turns each alarm broadcast into a wakeful start of AutobackupService with the autobackup action,
 * so the device stays awake until the service has finished handling it.
 */
package panama.android.notes.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AutobackupReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(getClass().getSimpleName(), "onReceive called");

		// The wake lock is held until AutobackupService has handled the intent.
		Intent backupIntent = new Intent(context, AutobackupService.class);
		backupIntent.setAction(AutobackupService.ACTION_AUTOBACKUP);
		startWakefulService(context, backupIntent);
	}
}
