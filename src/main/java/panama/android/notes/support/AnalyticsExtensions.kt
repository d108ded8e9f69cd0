/*
 * Logs a Firebase screen_view event carrying the screen name and the runtime class name of the
 * given object.
 */
package panama.android.notes.support

import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

fun FirebaseAnalytics.logScreenView(screenName: String, screenClass: Any) {
    logEvent(
        FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
            FirebaseAnalytics.Param.SCREEN_NAME to screenName,
            FirebaseAnalytics.Param.SCREEN_CLASS to screenClass.javaClass.name
        )
    )
}
