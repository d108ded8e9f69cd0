package panama.android.notes.support

import android.content.res.Resources
import android.util.TypedValue
import androidx.fragment.app.DialogFragment

/**
 * toInt truncates: 1dp at density 2.625 gives 2px.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Float.dpToPx(): Float = (this * Resources.getSystem().displayMetrics.density)

fun Int.spToPx(): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.toFloat(), Resources.getSystem().displayMetrics).toInt()

fun Float.spToPx(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

/**
 * For onCreate of a dialog whose listener only newInstance sets: recreated by the system (e.g.
 * after a rotation) it has none to answer, so it closes instead of being shown.
 */
fun DialogFragment.closeIfRecreatedWithoutListener(hasListener: Boolean) {
    if (!hasListener) {
        showsDialog = false
        dismiss()
    }
}

/** [closeIfRecreatedWithoutListener] for the platform's dialog fragments. */
@Suppress("DEPRECATION")
fun android.app.DialogFragment.closeIfRecreatedWithoutListener(hasListener: Boolean) {
    if (!hasListener) {
        showsDialog = false
        dismiss()
    }
}
