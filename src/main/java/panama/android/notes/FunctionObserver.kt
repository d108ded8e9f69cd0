/*
 * Adapts a single-argument Kotlin function into a LiveData Observer. Equality and hashing use the
 * wrapped function, so two wrappers around the same function compare equal, and removing an
 * observer can match the one that was registered.
 */
package panama.android.notes

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver<T : Any?> internal constructor(private val function: Function1<T, Unit>) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(t: T) = function.invoke(t)

    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter) functionDelegate == other.functionDelegate else false

    override fun getFunctionDelegate(): Function<*> =
        function

    override fun hashCode(): Int = functionDelegate.hashCode()
}
