/*
 * Supplies ViewModel creation extras. It uses the optional producer's result and falls back to the
 * activity's defaults when the producer is absent or returns null.
 */
package panama.android.notes

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
