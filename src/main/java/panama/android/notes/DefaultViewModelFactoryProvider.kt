/*
 * Exposes the activity's default ViewModel factory as a no-argument function, read from the
 * activity on each call.
 */
package panama.android.notes

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(
    private val activity: ComponentActivity
) : (() -> ViewModelProvider.Factory) {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
