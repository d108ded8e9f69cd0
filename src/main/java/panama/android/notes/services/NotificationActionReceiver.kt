/*
 * Turns taps on notification action buttons into background edits of a note. onReceive copies the
 * intent's action and entry id into WorkManager input data and enqueues one expedited request for
 * the nested worker. The worker first gets its repository and reminder helper through injection.
 * It then loads the entry by id, sends it to one handler chosen by the action constant, and saves
 * the changed entry. The companion constants are the shared keys between those intents and the
 * worker's input.
 */
package panama.android.notes.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import panama.android.notes.BaseNotesActivity
import panama.android.notes.App
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryRepository
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.support.ReminderUtils

class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Either value may be null when the intent lacks it. A missing action then matches no
        // branch in doWork.
        val data: Data = Data.Builder()
            .also { builder ->
                val pairs = arrayOf(
                    DATA_ACTION to intent.action,
                    DATA_ENTRY_ID to intent.getStringExtra(BaseNotesActivity.EXTRA_ENTRY_ID)
                )
                pairs.forEach { builder.put(it.first, it.second) }
            }
            .build()
        // Under this out-of-quota policy, a request that finds no expedited quota left runs as
        // ordinary work instead.
        WorkManager.getInstance(context.applicationContext).enqueue(
            OneTimeWorkRequest.Builder(NotificationActionWorker::class.java)
                .setInputData(data)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
        )
    }

    class NotificationActionWorker(
        context: Context,
        workerParams: WorkerParameters
    ) : CoroutineWorker(context, workerParams) {

        /**
         * WorkManager builds the worker with only a context and parameters, so these fields stay
         * unset until injectIfNeeded fills them.
         */
        @Inject
        lateinit var entryRepository: EntryRepository

        @Inject
        lateinit var reminderUtils: ReminderUtils

        override suspend fun doWork(): Result {
            // Inject dependencies needed for the operation
            injectIfNeeded()

            val entryId = inputData.getString(DATA_ENTRY_ID)
            // A missing entry ends the work as failure before any action runs.
            val entry = entryRepository.get(entryId) ?: return Result.failure()
            // An unknown or missing action changes nothing but still returns success below.
            when (inputData.getString(DATA_ACTION)) {
                ACTION_SNOOZE_1 -> snoozeEntry(entry)
                ACTION_PIN -> pinEntry(entry)
                ACTION_UNDELETE -> undeleteEntry(entry)
                ACTION_DELETE -> deleteEntry(entry)
                ACTION_UNPIN -> unpinEntry(entry)
            }
            return Result.success()
        }

        /**
         * Foreground info used when the work is run as expedited work.
         */
        override suspend fun getForegroundInfo(): ForegroundInfo {
            // This can be called before doWork, so it makes sure the injected fields are set on
            // its own.
            injectIfNeeded()
            return reminderUtils.buildForegroundInfo()
        }

        // region action handler methods

        private suspend fun snoozeEntry(entry: Entry) {
            reminderUtils.cancelReminderNotification(entry)
            // Example: a tap at time T sets the reminder to T + 3,600,000 ms, which is one hour
            // later.
            entry.remindMillis = System.currentTimeMillis() + SNOOZE_MILLIS
            entryRepository.save(entry)
        }

        private suspend fun pinEntry(entry: Entry) {
            // Pinning saves the flag first and then cancels the reminder notification.
            entry.setFlag(FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR)
            entryRepository.save(entry)
            reminderUtils.cancelReminderNotification(entry)
        }

        private suspend fun unpinEntry(entry: Entry) {
            entry.clearFlag(FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR)
            entryRepository.save(entry)
        }

        private suspend fun deleteEntry(entry: Entry) {
            // Moving to the trash also clears the vault and archive flags, so the entry carries
            // only the trash flag of the three.
            entry.apply {
                setFlag(FlagsWrapper.FLAG_TRASH)
                clearFlag(FlagsWrapper.FLAG_VAULT)
                clearFlag(FlagsWrapper.FLAG_ARCHIVE)
                lastModifiedMillis = System.currentTimeMillis()
            }
            entryRepository.save(entry)
            reminderUtils.showReminder(entry, entry.remindMillis)
        }

        private suspend fun undeleteEntry(entry: Entry) {
            entry.apply {
                clearFlag(FlagsWrapper.FLAG_TRASH)
                lastModifiedMillis = System.currentTimeMillis()
                // The restored entry takes the repository's next order value instead of its old
                // one.
                order = entryRepository.getNextOrder()
            }
            entryRepository.save(entry)
            reminderUtils.showReminder(entry, entry.remindMillis)
        }

        // endregion


        // region private methods

        private fun injectIfNeeded() {
            // Only reminderUtils is checked because one inject call fills both fields.
            if (!this::reminderUtils.isInitialized)
                App.appComponent.inject(this)
        }

        // endregion
    }

    companion object {
        /**
         * These must equal the actions set on the notification intents, or doWork matches none of
         * them.
         */
        const val ACTION_SNOOZE_1 = "panama.android.notes.SNOOZE_1"
        const val ACTION_DELETE = "panama.android.notes.DELETE"
        const val ACTION_PIN = "panama.android.notes.PIN"
        const val ACTION_UNDELETE = "panama.android.notes.UNDELETE"
        const val ACTION_UNPIN = "panama.android.notes.UNPIN"

        /**
         * Input-data keys, written in onReceive and read back in doWork.
         */
        const val DATA_ACTION = "action"
        const val DATA_ENTRY_ID = "entryId"

        private val SNOOZE_MILLIS = TimeUnit.HOURS.toMillis(1)
    }
}
