/*
 * Sends Timber log calls at WARN or above to Firebase Crashlytics as three log lines followed by a
 * recorded exception, so every warning and error shows up as a non-fatal report.
 */
package panama.android.notes.support;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * A tree which logs important information for crash reporting.
 */
public class CrashReportingTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        if (priority < Log.WARN) return;

        if (t == null) {
            // recordException needs a Throwable, so a bare message is wrapped into one.
            t = new CrashReportingTreeMessage(message);
        }

        FirebaseCrashlytics.getInstance().log("priority: " + priority);
        FirebaseCrashlytics.getInstance().log("tag: " + tag);
        FirebaseCrashlytics.getInstance().log("message: " + message);
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    public static class CrashReportingTreeMessage extends Exception {

        CrashReportingTreeMessage(String message) {
            super(message);
        }
    }
}
