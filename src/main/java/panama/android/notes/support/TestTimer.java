package panama.android.notes.support;

import android.util.Log;

/**
 * Test helper class to measure execution times.
 * Use {@link #start()} to set the start time and {@link #stop(String, String)} to get the time passed with
 * a Log message.
 */
public class TestTimer {
    /**
     * Shared by all callers, so only one measurement can be open at a time; each start()
     * overwrites it.
     */
    private static long millis;

    public static void start() {
        millis = System.currentTimeMillis();
    }

    public static void stop(String debugTag, String text) {
        long elapsedMillis = System.currentTimeMillis() - millis;
        Log.d(debugTag, text + " took " + elapsedMillis + " ms");
    }
}
