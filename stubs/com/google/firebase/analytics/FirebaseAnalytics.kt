// Plain stand-in for com.google.firebase.analytics.FirebaseAnalytics. The real one reports to a
// hosted Firebase project, which this build has none of; this one sends nothing anywhere and writes
// each event to the device log. Only the members the app calls are here.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** Logs an event with its parameters. */
    fun logEvent(name: String, params: Bundle?) {
        Log.d(TAG, "$name ${params?.keySet()?.associateWith { params.get(it) } ?: emptyMap<String, Any?>()}")
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    companion object {
        private const val TAG = "Analytics"
        private val instance = FirebaseAnalytics()

        /**
         * context is ignored. Every call returns the one shared instance, as the library also
         * keeps one instance per app.
         */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
