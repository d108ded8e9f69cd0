// Plain stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics. The real one reports to
// a hosted Firebase project, which this build has none of; this one sends nothing anywhere and
// writes breadcrumbs and non-fatal exceptions to the device log instead. Only the members the app
// calls are here.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    /** Records a breadcrumb message. */
    fun log(message: String) {
        Log.i(TAG, message)
    }

    /** Records a non-fatal exception. */
    fun recordException(throwable: Throwable) {
        Log.w(TAG, "non-fatal exception", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
