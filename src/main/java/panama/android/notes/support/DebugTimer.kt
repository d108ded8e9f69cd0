/*
 * Times nested sections: start pushes a label with the current time, finish pops the latest one
 * and logs the elapsed milliseconds, and a finish with no matching start does nothing.
 */
package panama.android.notes.support

import androidx.core.util.Pair
import java.util.Stack
import timber.log.Timber

object DebugTimer {
    private val sStack = Stack<Pair<String, Long>>()
    fun start(label: String) {
        sStack.push(Pair(label, System.currentTimeMillis()))
    }

    fun finish() {
        if (!sStack.empty()) {
            val pair = sStack.pop()
            Timber.d("%s : %d ms", pair.first, System.currentTimeMillis() - pair.second)
        }
    }
}
