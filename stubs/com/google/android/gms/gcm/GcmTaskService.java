// Stand-in for com.google.android.gms.gcm.GcmTaskService (GCM network manager, which no registry
// serves): a started service that runs onRunTask once on a worker thread for each start, then stops.
// The result is only logged; a RESULT_RESCHEDULE is not run again.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmTaskService extends Service {
    static final String EXTRA_TAG = "com.google.android.gms.gcm.TAG";

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final TaskParams params = new TaskParams(intent != null ? intent.getStringExtra(EXTRA_TAG) : null);
        new Thread(() -> {
            int result = onRunTask(params);
            Log.d(getClass().getSimpleName(), "task " + params.getTag() + " returned " + result);
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null here, so tasks run only through onStartCommand. In the library, the
        // scheduler can also bind to the service to run a task.
        return null;
    }
}
