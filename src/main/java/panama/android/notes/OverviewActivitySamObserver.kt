package panama.android.notes

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a Kotlin function to [Observer] for use in [OverviewActivity].
 *
 * Equality and hash code follow the wrapped function, so two wrappers of the
 * same function compare equal.
 */
internal class OverviewActivitySamObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) = function(value)

    /**
     * Equal to any Observer that is also a FunctionAdapter wrapping the same function. hashCode
     * uses that function too, so the two stay consistent.
     */
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter &&
                functionDelegate == other.functionDelegate

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode() = functionDelegate.hashCode()

}
