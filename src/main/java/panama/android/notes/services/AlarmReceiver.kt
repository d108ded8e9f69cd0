/*
 * Turns an alarm broadcast into one-time background work that loads the entry named in the intent
 * and fires its reminder. The receiver only enqueues the work, and the worker does the database
 * and notification steps. WorkManager creates the worker, so its repositories and helpers are
 * filled in through the app component on first use. For each reminder, the old alarm is removed, a
 * repeating entry gets its next date, the entry is saved, and then the reminder is shown with the
 * time that just fired.
 */
package panama.android.notes.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import javax.inject.Inject
import panama.android.notes.BaseNotesActivity
import panama.android.notes.App
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryRepository
import panama.android.notes.support.DateUtils
import panama.android.notes.support.ReminderUtils
import timber.log.Timber

/**
 * @brief Broadcast Receiver that handles incoming alarm events.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("onReceive called")
        val workManager = WorkManager.getInstance(context.applicationContext)
        // The work asks to run expedited; when the expedited quota is used up, OutOfQuotaPolicy
        // lets it run as ordinary work instead of failing.
        val myWorkRequest: WorkRequest =
            OneTimeWorkRequestBuilder<RemindWorker>()
                .setInputData(
                    workDataOf("entryId" to intent.getStringExtra(BaseNotesActivity.EXTRA_ENTRY_ID))
                )
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
        workManager.enqueue(myWorkRequest)
    }

    class RemindWorker(context: Context, workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams) {
        @Inject
        lateinit var entryRepository: EntryRepository

        @Inject
        lateinit var categoryRepository: CategoryRepository

        @Inject
        lateinit var reminderUtils: ReminderUtils

        override suspend fun doWork(): Result {
            injectIfNeeded()
            // If no entry is found for the id, nothing happens, but success is still reported, so
            // WorkManager does not retry.
            entryRepository.get(inputData.getString("entryId"))?.let {
                doRemind(it)
            }
            return Result.success()
        }

        private suspend fun doRemind(entry: Entry) {
            Timber.d("doRemind $entry called")
            reminderUtils.removeReminder(entry)
            // Keep the time that fired before the repeat branch overwrites remindMillis, so
            // showReminder gets that time.
            val remindMillis = entry.remindMillis
            if (entry.isReminderRepeat) {
                // Repeating reminder: the next date is calculated from the base date.
                entry.remindBaseMillis = DateUtils.calcNextReminder(entry.remindBaseMillis, entry.remindRepeatMode)
                entry.remindMillis = entry.remindBaseMillis
            }
            // The advanced reminder dates are saved before the reminder is shown.
            entryRepository.save(entry)
            reminderUtils.showReminder(entry, remindMillis)
        }

        /**
         * WorkManager can ask for foreground info before doWork runs, so injection has to happen
         * here too.
         */
        override suspend fun getForegroundInfo(): ForegroundInfo {
            injectIfNeeded()
            return reminderUtils.buildForegroundInfo()
        }

        private fun injectIfNeeded() {
            // A single inject call fills all three fields, so checking one of them is enough to
            // know whether injection is still needed.
            if (!::reminderUtils.isInitialized) App.appComponent.inject(this)
        }
    }
}
