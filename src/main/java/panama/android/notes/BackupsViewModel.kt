package panama.android.notes

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.timetac.library.mvvm.LiveEvent
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import panama.android.notes.support.BackupManager
import panama.android.notes.support.Prefs
import timber.log.Timber

/**
 * Exposes the backup list, a busy flag, the folder state and one-shot operation results for a
 * backups screen, all driven through an injected BackupManager. Work runs in viewModelScope
 * coroutines that post LiveData. Each create or delete finishes with reload, which refetches the
 * list. Replacing the backup folder reassigns _backupFolder, and the three derived folder values
 * recompute from it.
 */
class BackupsViewModel(application: Application) : AndroidViewModel(application) {

    init {
        // Injection must run here, before the property initializers below, because _backupFolder
        // reads backupManager when it is initialised.
        App.appComponent.inject(this)
    }

    private val _backups = MutableLiveData<List<BackupManager.Backup>>(emptyList())
    private val _busy = MutableLiveData(false)
    private val _backupFolder = MutableLiveData(backupManager.backupFolder)

    /**
     * Delivers each create result once, as a success flag plus a message for the screen.
     */
    val backupResult = LiveEvent<OperationResult>()

    val backups: LiveData<List<BackupManager.Backup>>
        get() = _backups

    /**
     * The mapped value comes from prefs, not from the folder itself. _backupFolder only serves as
     * the trigger for recomputing.
     */
    val backupFolderPath =
        _backupFolder.map { prefs.backupFolderPath }

    val missingBackupFolderHint =
        _backupFolder.map { backupManager.missingBackupFolderHint }

    val isBackupFolderUsable =
        _backupFolder.map { backupManager.isBackupFolderUsable }

    val busy: LiveData<Boolean>
        get() = _busy

    @Inject lateinit var backupManager: BackupManager
    @Inject lateinit var prefs: Prefs

    fun createBackup() {
        // Runs off the main thread, so every LiveData update here uses postValue.
        viewModelScope.launch(Dispatchers.Default) {
            try {
                _busy.postValue(true)
                try {
                    backupManager.createBackup(false)

                    backupResult.postEventValue(
                        OperationResult(
                            true,
                            getApplication<Application>().getString(R.string.backups_created_dialog_message)
                        )
                    )
                    reload()
                } catch (e: Exception) {
                    Timber.w(e, "createBackup() failed")
                    // An exception without a message is reported as an empty string.
                    backupResult.postEventValue(OperationResult(false, e.message ?: ""))
                }
            } finally {
                // The outer finally clears busy even when reporting the failure itself throws.
                _busy.postValue(false)
            }
        }
    }

    /**
     * Unlike the other operations, this does not set busy around the delete.
     */
    fun deleteBackup(backup: BackupManager.Backup) {
        viewModelScope.launch {
            backupManager.deleteBackup(backup)
            reload()
        }
    }

    fun deleteAllBackups() {
        viewModelScope.launch {
            try {
                _busy.postValue(true)
                backupManager.deleteAllBackups()
                reload()
            } finally {
                _busy.postValue(false)
            }
        }
    }

    fun reload() {
        viewModelScope.launch {
            _busy.postValue(true)
            // The fetched list replaces the previous one completely.
            _backups.postValue(backupManager.getAllBackups())
            _busy.postValue(false)
        }
    }

    /**
     * Runs synchronously, and the assignment with value requires the main thread. Clearing
     * mightHaveLegacyBackupFolder records that a folder has now been chosen explicitly.
     */
    fun setBackupFolder(uri: Uri) {
        backupManager.setBackupFolder(uri)
        prefs.mightHaveLegacyBackupFolder = false
        _backupFolder.value =
            backupManager.backupFolder
    }

    data class OperationResult(var success: Boolean, var message: String)
}
