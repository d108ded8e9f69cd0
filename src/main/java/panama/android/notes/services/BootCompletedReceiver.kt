/*
 * Brings reminders and status bar pins back after the device reboots. The receiver reacts only to
 * the boot-completed broadcast and hands the job to WorkManager as one-time work. The nested
 * worker first gets its repositories and helper injected, then schedules the reminders again and
 * then pins the entries again.
 */
package panama.android.notes.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import javax.inject.Inject

import panama.android.notes.App
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntryRepository
import panama.android.notes.support.ReminderUtils

import timber.log.Timber

/**
 * Boot completed receiver
 */
class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {

            // The work asks to run expedited; if no expedited quota is left, WorkManager runs it
            // as ordinary work instead of rejecting it.
            WorkManager.getInstance(context.applicationContext).enqueue(
                OneTimeWorkRequest.Builder(OnBootCompletedWorker::class.java)
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .build()
            )
        }
    }

    /**
     * Reschedules reminders and re-pins status bar entries after boot.
     *
     * @param context
     * @param workerParams
     */
    class OnBootCompletedWorker(
        context: Context,
        workerParams: WorkerParameters
    ) : CoroutineWorker(context, workerParams) {

        @Inject
        lateinit var categoryRepository: CategoryRepository
        @Inject
        lateinit var entryRepository: EntryRepository
        @Inject
        lateinit var reminderUtils: ReminderUtils

        override suspend fun doWork(): Result {
            // The lateinit fields must be filled before either step below reads them, or access
            // throws.
            injectIfNeeded()

            doRescheduleAfterBoot()
            doRepinAfterBoot()

            // Success is reported once both steps return; an exception from either leaves doWork
            // without reaching this line.
            return Result.success()
        }

        override suspend fun getForegroundInfo(): ForegroundInfo {
            // WorkManager may ask for foreground info for expedited work, so injection is checked
            // here as well.
            injectIfNeeded()

            return reminderUtils.buildForegroundInfo()
        }

        private fun injectIfNeeded() {
            // reminderUtils serves as the marker for injection, so a second call from doWork or
            // getForegroundInfo skips it.
            if (!::reminderUtils.isInitialized) {
                App.appComponent.inject(this)
            }
        }

        /**
         * Do reschedule after boot
         *
         */
        private suspend fun doRescheduleAfterBoot() {
            Timber.d("doRescheduleAfterBoot called")

            // Schedules one reminder per matching entry; an empty list schedules nothing.
            entryRepository.getAllHavingReminderOn().forEach {
                reminderUtils.scheduleReminder(applicationContext, it)
            }
        }

        /**
         * Do repin after boot
         *
         */
        private suspend fun doRepinAfterBoot() {
            Timber.d("doRepinAfterBoot called")

            reminderUtils.pinEntries(entryRepository.getAllPinnedToStatusBar())
        }
    }
}
