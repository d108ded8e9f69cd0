/*
 * Schedules exact wake-up alarms for note reminders and builds the notifications for reminders and
 * pinned notes, whose buttons send broadcasts to NotificationActionReceiver. Both channels are
 * created in the constructor, so they exist before any builder names them. Alarms, reminder
 * notifications and their actions share a request code hashed from "reminder" plus the entry id.
 * Pinned notifications and their unpin action use one hashed from "pin" plus the id, so one entry
 * can show both at once. Cancelling works by rebuilding an equal PendingIntent or reusing the same
 * notification id.
 */
package panama.android.notes.support

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.ForegroundInfo
import com.google.android.material.color.MaterialColors
import javax.inject.Inject
import javax.inject.Singleton
import org.ridcully.canScheduleExactAlarms
import org.ridcully.hasPostNotificationsPermission
import panama.android.notes.BaseNotesActivity
import panama.android.notes.NoteActivity
import panama.android.notes.R
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.Entry
import panama.android.notes.services.AlarmReceiver
import panama.android.notes.services.NotificationActionReceiver
import timber.log.Timber

@Singleton
class ReminderUtils
@Inject
constructor(
    private val context: Context,
    private val categoryRepository: CategoryRepository
) {
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // Creating a channel that already exists does not reset the settings the user changed, so
    // running this on every construction is harmless.
    init {
        createNotificationChannels()
    }

    fun removeReminders(entries: List<Entry>) {
        for (entry in entries) {
            removeReminder(entry)
        }
    }

    // The PendingIntent is rebuilt exactly as in scheduleReminder, with the same receiver, action
    // and request code. AlarmManager matches on that and ignores the extras, so this cancels the
    // scheduled alarm. Then any reminder notification already showing is removed too.
    fun removeReminder(entry: Entry) {
        val alarmIntent = createPendingRemindIntent(context, entry.id)

        alarmManager.cancel(alarmIntent)

        cancelReminderNotification(entry)
    }

    // Uses the context passed in, not the injected one, for both the alarm manager and the
    // PendingIntent. Calling again for the same entry replaces the earlier alarm because the
    // PendingIntent is equal.
    fun scheduleReminder(context: Context, entry: Entry) {
        Timber.d("scheduleReminder called for entry %s", entry.toString())

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = createPendingRemindIntent(context, entry.id)

        // When exact alarms are not permitted, the method returns without scheduling anything.
        if (context.canScheduleExactAlarms
        ) {
            // RTC_WAKEUP treats remindMillis as wall-clock epoch milliseconds and wakes the
            // device. The "AllowWhileIdle" variant also fires during Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, entry.remindMillis, intent)
        }
    }

    // The shown time comes from originalRemindMillis, not the current time. setOnlyAlertOnce keeps
    // a repost under the same id from sounding again, and auto-cancel removes the notification
    // when it is tapped.
    fun showReminder(entry: Entry, originalRemindMillis: Long) {
        val builder = NotificationCompat.Builder(context, REMINDER_NOTIFICATIONCHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_reminder)
            .setWhen(originalRemindMillis)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)

        // A trashed entry gets only a title and an undo button, with no content intent. It is
        // moved to the pinned channel, which has no sound.
        if (entry.isInTrash) {
            builder.setChannelId(PINNED_NOTIFICATIONCHANNEL_ID)
            builder.setContentTitle(context.getString(R.string.notification_note_moved_to_trash))

            addUndeleteAction(builder, entry)

        } else {
            applyEntry(builder, entry)

            // Tapping opens NoteActivity on this entry, using the reminder request code.
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context, reminderId(entry.id), createGoToEntryIntent(
                        entry
                    ), PendingIntent.FLAG_IMMUTABLE
                )
            )

            addSnoozeAction(builder, entry)

            // The pin button is offered only for entries that are neither already pinned nor in
            // the vault.
            if (!entry.isPinned && !entry.isInVault) addPinAction(builder, entry)

            addDeleteAction(builder, entry)
        }

        // Without the post-notifications permission, the notification is built but never posted,
        // and no error is raised.
        if (context.hasPostNotificationsPermission) {
            // Posting under reminderId replaces an earlier reminder for the same entry instead of
            // stacking. cancelReminderNotification removes it by the same id.
            notificationManager.notify(reminderId(entry.id), builder.build())
        }
    }

    fun cancelReminderNotification(entry: Entry) {
        notificationManager.cancel(reminderId(entry.id))
    }

    // A null entry is ignored. The notification is ongoing, so the user cannot swipe it away, and
    // it is removed only through unpinEntry.
    fun pinEntry(entry: Entry?) {
        if (entry == null) {
            return
        }

        val builder = NotificationCompat.Builder(context, PINNED_NOTIFICATIONCHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_reminder)
            .setWhen(0)
            .setOngoing(true)

        applyEntry(builder, entry)

        builder.setContentIntent(
            PendingIntent.getActivity(
                context, pinId(entry.id), createGoToEntryIntent(
                    entry
                ), PendingIntent.FLAG_IMMUTABLE
            )
        )

        addUnpinAction(builder, entry)

        if (context.hasPostNotificationsPermission) {
            // Uses pinId, so it does not replace a reminder notification for the same entry.
            notificationManager.notify(pinId(entry.id), builder.build())
        }
    }

    fun pinEntries(entries: List<Entry>?) {
        if (entries.isNullOrEmpty()) return

        for (entry in entries) {
            pinEntry(entry)
        }
    }

    fun unpinEntries(entries: List<Entry>?) {
        // Unlike pinEntries, only null returns early; an empty list simply loops zero times.
        if (entries == null) return

        for (entry in entries) {
            unpinEntry(entry)
        }
    }

    fun unpinEntry(entry: Entry) {
        notificationManager.cancel(pinId(entry.id))
    }

    // Returns a notification on the silent pinned channel under the fixed
    // FOREGROUND_NOTIFICATION_ID, for WorkManager to show while work runs in the foreground.
    fun buildForegroundInfo(): ForegroundInfo {

        val notification = NotificationCompat.Builder(context, PINNED_NOTIFICATIONCHANNEL_ID)
            .setContentText(context.getString(R.string.general_foreground_info_message))
            .setSmallIcon(R.drawable.ic_stat_reminder)
            .build()

        return ForegroundInfo(
            FOREGROUND_NOTIFICATION_ID, notification
        )
    }


    /**
     * Creates the silent channel for pinned notes and the channel for reminders.
     */
    private fun createNotificationChannels() {
        val audioAttributes =
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build()

        val pinnedChannel = NotificationChannel(
            PINNED_NOTIFICATIONCHANNEL_ID,
            context.getString(R.string.general_pinnednotificationchannel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        pinnedChannel.setShowBadge(false)
        // A null sound makes the pinned channel silent, while badges are turned off in the line
        // above.
        pinnedChannel.setSound(null, audioAttributes)
        notificationManager.createNotificationChannel(pinnedChannel)


        val remindersChannel = NotificationChannel(
            REMINDER_NOTIFICATIONCHANNEL_ID,
            context.getString(R.string.general_remindernotificationchannel_name),
            NotificationManager.IMPORTANCE_HIGH
        )
        // The high importance together with the default notification sound and vibration lets
        // reminders alert audibly, unlike pinned notes.
        remindersChannel.enableVibration(true)
        remindersChannel.setSound(
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
            audioAttributes
        )
        notificationManager.createNotificationChannel(remindersChannel)
    }

    private fun createGoToEntryIntent(entry: Entry): Intent =
        Intent(
            context, NoteActivity::class.java
        ).setAction(BaseNotesActivity.ACTION_GOTO_ENTRY).putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entry.id)

    // Both scheduleReminder and removeReminder depend on this producing equal PendingIntents for
    // the same entryId. Changing the action, the receiver or the request code would leave alarms
    // that were already scheduled impossible to cancel.
    private fun createPendingRemindIntent(context: Context, entryId: String): PendingIntent {
        val remindIntent =
            Intent(context, AlarmReceiver::class.java).setAction(ACTION_REMIND)
                .putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entryId)

        return PendingIntent.getBroadcast(
            context, reminderId(entryId), remindIntent, PendingIntent.FLAG_IMMUTABLE
        )
    }

    // For entry id "42", this is the hash of "reminder42". The prefix keeps reminder ids apart
    // from pinId values for the same entry.
    private fun reminderId(entryId: String) = "reminder$entryId".hashCode()

    private fun pinId(entryId: String) = "pin$entryId".hashCode()

    private fun applyEntry(
        builder: NotificationCompat.Builder,
        entry: Entry
    ) {
        val previewText = entry.plainText

        val category = categoryRepository.getCategoryOrDefault(entry.categoryNum)

        var categoryColor = category.color
        // A white category colour is swapped for the theme's primary colour. The call falls back
        // to 0 if that attribute is not resolved.
        if (categoryColor == ContextCompat.getColor(context, android.R.color.white)) {
            categoryColor =
                MaterialColors.getColor(context, R.attr.colorPrimary, 0)
        }

        builder.setContentTitle(entry.readableTitle)
        builder.setContentText(previewText)
        builder.setColor(categoryColor)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(previewText))
    }

    private fun addSnoozeAction(
        builder: NotificationCompat.Builder,
        entry: Entry
    ) {
        // Snooze, pin, delete and undo all use reminderId as their request code, as the alarm
        // does. They stay distinct PendingIntents only because their actions differ, since Intent
        // equality includes the action but not the extras.
        val pendingIntent =
            Intent(context, NotificationActionReceiver::class.java).setAction("panama.android.notes.SNOOZE_1")
                .putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entry.id)
                .let { snoozeIntent ->
                    PendingIntent.getBroadcast(
                        context, reminderId(entry.id), snoozeIntent, PendingIntent.FLAG_IMMUTABLE
                    )
                }

        builder.apply {
            addAction(
                R.drawable.ic_alert_22dp,
                context.getString(R.string.note_remind_1h_later_action),
                pendingIntent
            )
        }
    }

    private fun addPinAction(
        builder: NotificationCompat.Builder,
        entry: Entry
    ) {
        val pendingIntent =
            Intent(context, NotificationActionReceiver::class.java).setAction("panama.android.notes.PIN")
                .putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entry.id).let { pinIntent ->
                    PendingIntent.getBroadcast(
                        context, reminderId(entry.id), pinIntent, PendingIntent.FLAG_IMMUTABLE
                    )
                }

        builder.apply {
            addAction(
                R.drawable.ic_pin_24dp,
                context.getString(R.string.note_pin_action),
                pendingIntent
            )
        }
    }

    private fun addUnpinAction(
        builder: NotificationCompat.Builder,
        entry: Entry
    ) {
        // Uses pinId because this button sits on the pinned notification.
        val pendingIntent =
            Intent(context, NotificationActionReceiver::class.java).setAction("panama.android.notes.UNPIN")
                .putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entry.id).let { unpinIntent ->
                    PendingIntent.getBroadcast(
                        context, pinId(entry.id), unpinIntent, PendingIntent.FLAG_IMMUTABLE
                    )
                }

        builder.apply {
            addAction(
                R.drawable.ic_unpin_24dp,
                context.getString(R.string.note_unpin_action),
                pendingIntent
            )
        }
    }

    private fun addDeleteAction(
        builder: NotificationCompat.Builder,
        entry: Entry
    ) {
        val pendingIntent =
            Intent(context, NotificationActionReceiver::class.java).setAction("panama.android.notes.DELETE")
                .putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entry.id).let { deleteIntent ->
                    PendingIntent.getBroadcast(
                        context, reminderId(entry.id), deleteIntent, PendingIntent.FLAG_IMMUTABLE
                    )
                }

        builder.apply {
            addAction(
                R.drawable.ic_delete_24dp,
                context.getString(R.string.general_delete_action),
                pendingIntent
            )
        }
    }

    private fun addUndeleteAction(
        builder: NotificationCompat.Builder,
        entry: Entry
    ) {
        val pendingIntent =
            Intent(context, NotificationActionReceiver::class.java).setAction("panama.android.notes.UNDELETE")
                .putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entry.id).let { undeleteIntent ->
                    PendingIntent.getBroadcast(
                        context, reminderId(entry.id), undeleteIntent, PendingIntent.FLAG_IMMUTABLE
                    )
                }

        // Undo reuses the delete icon with the undo label.
        builder.apply {
            addAction(
                R.drawable.ic_delete_24dp,
                context.getString(R.string.general_undo_action),
                pendingIntent
            )
        }
    }

    companion object {
        const val ACTION_REMIND = "panama.android.notes.ACTION_REMIND"
        const val FOREGROUND_NOTIFICATION_ID = 101

        /**
         * These ids are used both when the channels are created and by every builder. Renaming one
         * creates a new channel and leaves the old one registered with its user settings.
         */
        private const val REMINDER_NOTIFICATIONCHANNEL_ID = "reminders"
        private const val PINNED_NOTIFICATIONCHANNEL_ID = "pinned"
    }
}
