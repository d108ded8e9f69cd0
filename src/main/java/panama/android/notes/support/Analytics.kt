/*
 * Sends custom note-interaction events to Firebase Analytics, with the interaction string stored
 * under the "value" parameter. The FirebaseAnalytics instance is fetched from the injected Context
 * only when the first event is logged.
 */
package panama.android.notes.support

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import javax.inject.Inject

/**
 * Analytics events (aka custom events) logging (Firebase Analytics)
 */
class Analytics @Inject constructor(private val context: Context) {

    private val firebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(context)
    }

    object Event {
        const val NOTE_INTERACTION = "note_interaction"
    }

    /**
     * A Bundle passed in is reused rather than copied, so the caller's Bundle also gains the
     * "value" entry.
     */
    fun logNoteInteraction(interaction: String, moreParams: Bundle? = null) {
        (moreParams ?: Bundle()).apply {
            putString("value", interaction)
            firebaseAnalytics.logEvent(Event.NOTE_INTERACTION, this)
        }
    }

}
