/*
 * Runs as a GcmNetworkManager task that posts this device's GCM token and the sync account hash to
 * the server's notify endpoint. An HTTP 200 reports success; any other status or any thrown error
 * asks GcmNetworkManager to reschedule the task.
 */
package panama.android.notes.services;

import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import panama.android.notes.gcm.GcmRegistrationService;
import panama.android.notes.support.PrefsSupport;
import panama.android.notes.support.WebServiceSupport;

public class NotifyServerTaskService extends GcmTaskService {
	
	private final static String TAG = NotifyServerTaskService.class.getSimpleName();

	@Override
	public int onRunTask(TaskParams taskParams) {
		try {
			String token = GcmRegistrationService.getGcmToken(this);

			String accountHash = PrefsSupport.getSyncAccountHash();

			int status = WebServiceSupport.post("/services/notify?token="
					+ token + "&account=" + accountHash);
			Log.d(TAG, "notifyServer returned status " + status);

			return status == 200 ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_RESCHEDULE;
		} catch (Throwable e) {
			// Errors are only logged; falling through to the final return yields
			// RESULT_RESCHEDULE, so the task is retried.
			Log.d(TAG, e.getMessage(), e);
		}
		return GcmNetworkManager.RESULT_RESCHEDULE;
	}
}
