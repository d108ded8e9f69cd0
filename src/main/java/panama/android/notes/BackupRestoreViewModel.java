/*
 * Runs the backup screen's work off the main thread and reports back through LiveData. Each public
 * action queues a task on the injected background executor, calls BackupManager or deletes a file,
 * and publishes with postValue, which delivers the value to observers on the main thread. The busy
 * flag is set around the backup, delete-all and reload work. Backup and text-extraction outcomes
 * arrive wrapped in Event. The constructor fills the injected fields from App.appComponent, so
 * they are available before any action is called.
 */
package panama.android.notes;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import panama.android.notes.mvvm.Event;
import panama.android.notes.support.AppExecutors;
import panama.android.notes.support.BackupManager;

public class BackupRestoreViewModel extends AndroidViewModel {

	/**
	 * Outcome of a backup or a text extraction: a success flag plus a user-facing message already
	 * resolved from string resources.
	 */
	static class OperationResult {
		boolean success;
		String message;

		OperationResult(boolean success, String message) {
			this.success = success;
			this.message = message;
		}
	}

	@Inject BackupManager mBackupManager;
	@Inject AppExecutors mAppExecutors;

	private MutableLiveData<List<BackupManager.Backup>> mBackups = new MutableLiveData<>();
	/**
	 * Starts false in the constructor; background tasks set it true when they start and false when
	 * they end.
	 */
	private MutableLiveData<Boolean> mBusy = new MutableLiveData<>();
	private MutableLiveData<Event<OperationResult>> mBackupResult = new MutableLiveData<>();
	private MutableLiveData<Event<OperationResult>> mExtractTextResult = new MutableLiveData<>();

	public BackupRestoreViewModel(@NonNull Application application) {
		super(application);
		App.appComponent.inject(this);
		// Uses setValue, not postValue, so the initial false is in place before any observer
		// attaches; LiveData requires setValue to be called on the main thread.
		mBusy.setValue(false);
	}

	public LiveData<List<BackupManager.Backup>> backups() {
		return mBackups;
	}

	public LiveData<Boolean> busy() {
		return mBusy;
	}

	public LiveData<Event<OperationResult>> backupResult() {
		return mBackupResult;
	}

	public LiveData<Event<OperationResult>> extractTextResult() {
		return mExtractTextResult;
	}

	public void createBackup() {
		mAppExecutors.background().execute(() -> {
			try {
				mBusy.postValue(true);
				mBackupManager.backup(false);
				mBackupResult.postValue(new Event<>(new OperationResult(true,
						getApplication().getString(R.string.backups_created_dialog_message))));
				// reload queues a separate background task, so the list refreshes after this task
				// has posted its result.
				reload();
			} catch (Exception e) {
				mBackupResult.postValue(new Event<>(new OperationResult(false,
						getApplication().getString(R.string.backups_sd_backup_failed_dialog_message, e.getMessage()))));
			} finally {
				// Runs on both paths, so busy is cleared after this task whether the backup
				// succeeded or failed.
				mBusy.postValue(false);
			}
		});
	}

	public void deleteBackup(BackupManager.Backup backup) {
		mAppExecutors.background().execute(() -> {
			// Deletes the file directly, without going through BackupManager; reload then lists
			// whatever files remain, so a failed delete leaves the entry in the list.
			backup.file.delete();
			reload();
		});
	}

	public void deleteAllBackups() {
		mAppExecutors.background().execute(() -> {
			try {
				mBusy.postValue(true);
				// There is no catch here: an exception skips reload, still clears busy through
				// finally, and then propagates on the executor thread.
				mBackupManager.deleteAllBackups();
				reload();
			} finally {
				mBusy.postValue(false);
			}
		});
	}

	public void exportText(BackupManager.Backup backup) {
		mAppExecutors.background().execute(() -> {
			try {
				File result = mBackupManager.extractText(backup);
				mExtractTextResult.postValue(new Event<>(new OperationResult(true,
						getApplication().getString(R.string.backups_extract_text_done_dialog_message,
								"/memorix/extracted-texts/" + result.getName()))));
			} catch (Exception e) {
				mExtractTextResult.postValue(new Event<>(new OperationResult(false,
						getApplication().getString(R.string.backups_extract_text_failed_error, e.getMessage()))));
			}
		});
	}

	public void reload() {
		mAppExecutors.background().execute(() -> {
			mBusy.postValue(true);
			// getAllBackups runs on this background thread, and postValue hands the list to
			// main-thread observers.
			mBackups.postValue(mBackupManager.getAllBackups());
			mBusy.postValue(false);
		});
	}
}
