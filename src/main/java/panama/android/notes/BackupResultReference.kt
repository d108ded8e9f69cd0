/*
 * Binds a BackupsActivity as the receiver of a one-argument callable that forwards each
 * OperationResult to its handleBackupResult.
 */
package panama.android.notes

import kotlin.jvm.internal.FunctionReferenceImpl

private class BackupResultReference(activity: BackupsActivity?) :
    FunctionReferenceImpl(
        1,
        activity,
        BackupsActivity::class.java,
        "handleBackupResult",
        "handleBackupResult(Lpanama/android/notes/BackupsViewModel\$OperationResult;)V",
        0
    ) {
    fun invoke(result: BackupsViewModel.OperationResult) {
        (receiver as BackupsActivity).handleBackupResult(result)
    }
}
