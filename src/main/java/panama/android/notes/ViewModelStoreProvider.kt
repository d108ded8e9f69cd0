/*
 * Exposes the activity's ViewModelStore as a no-argument function, fetched from the activity on
 * each call.
 */
package panama.android.notes

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) :
    (() -> ViewModelStore) {
    override fun invoke() = activity.viewModelStore
}
