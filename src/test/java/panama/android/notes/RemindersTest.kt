/*
 * Drives the reminder flow end to end under Robolectric. Entries saved through the app's
 * repository must schedule exact RTC_WAKEUP alarms aimed at AlarmReceiver, and sending those
 * PendingIntents must enqueue workers whose effects show up as posted notifications, rescheduled
 * alarms and updated entries. setUp replaces the process-wide WorkManager with one whose executors
 * run tasks inline, so awaitWork can poll work state by the worker's class-name tag and idle the
 * main looper until the work finishes. Alarms and notifications are read back through Robolectric
 * shadows. The last test calls DateUtils.calcNextReminder directly to pin down each repeat mode's
 * rule.
 */
package panama.android.notes

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.services.AlarmReceiver
import panama.android.notes.services.BootCompletedReceiver
import panama.android.notes.services.NotificationActionReceiver
import panama.android.notes.support.DateUtils

/**
 * Reminders: the alarm the app schedules, the receivers and workers it starts, the
 * notifications and their actions, and the repeat rules of DateUtils.calcNextReminder.
 */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {

    /**
     * Evaluated on each access rather than stored, so every test sees the application Robolectric
     * creates for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Fetched through the app's entryRepository provider on each use; save and load below wrap its
     * calls in runBlocking so the test thread waits for them.
     */
    private val repository get() = app.entryRepository.get()
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)!!
    /**
     * Shadow of the notification manager, so tests can list every notification still posted and
     * see cancellations as an empty list.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
    /**
     * One hour in milliseconds (3,600,000), used as the snooze offset and as a future lead for
     * reminders that must not be due yet.
     */
    private val hour = TimeUnit.HOURS.toMillis(1)

    @Before
    fun setUp() {
        // WorkManager as the startup provider sets it up, with its bookkeeping run inline and in
        // memory (work-testing is not available; a JVM keeps one WorkManager, so it is replaced).
        val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
        // The delegate is what WorkManager.getInstance returns from now on, so the workers
        // enqueued by the receivers run with this inline configuration.
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        // Both permission gates start open: exact alarms may be scheduled and notifications may be
        // posted; missingPermissionsScheduleAndPostNothing closes them for its own case.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Builds an unsaved entry with one text section derived from the title; remindBaseMillis is
     * set equal to remindMillis so the base and the reminder time agree, and repeatMode 0 is
     * passed unchanged when a test gives none.
     */
    private fun note(title: String, flags: Long = 0L, remindMillis: Long = 0L, repeatMode: Int = 0) = Entry().apply {
        this.title = title
        sections = listOf(Entry.Section("text of $title"))
        this.flags = FlagsWrapper(flags)
        this.remindMillis = remindMillis
        remindBaseMillis = remindMillis
        remindRepeatMode = repeatMode
    }

    private fun save(entry: Entry) = runBlocking { repository.save(entry) }
    /**
     * Re-reads the stored entry by id, so assertions see what the workers persisted rather than
     * the in-memory object; !! throws if the entry is gone.
     */
    private fun load(entry: Entry) = runBlocking { repository.get(entry.id)!! }

    /** The exact alarms the app scheduled for AlarmReceiver, by entry id. */
    private fun reminderAlarms() = shadowOf(alarmManager).scheduledAlarms
        .filter { it.operation?.let { shadowOf(it).savedIntent.component?.className } == AlarmReceiver::class.java.name }
        .associateBy { shadowOf(it.operation!!).savedIntent.getStringExtra("panama.android.notes.entry_id") }

    /** Sends an app-built PendingIntent (as AlarmManager or the notification shade would) and waits for the worker it enqueues. */
    private fun sendAndAwait(pendingIntent: PendingIntent, worker: Class<*>) = awaitWork(worker) { pendingIntent.send() }

    /**
     * Runs start, then polls up to 500 times about 10 ms apart until work tagged with the worker's
     * class name exists and every such work is in a finished state; succeeded, failed and
     * cancelled all count as finished. The main looper is idled before each check so broadcasts
     * and handlers posted by start are delivered, and once more at the end for anything the
     * finished work posted.
     */
    private fun awaitWork(worker: Class<*>, start: () -> Unit) {
        start()
        val workManager = WorkManager.getInstance(app)
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val infos = workManager.getWorkInfosByTag(worker.name).get()
            // all is true for an empty list, so isNotEmpty keeps the loop waiting until the work
            // has actually been enqueued.
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) {
                shadowOf(Looper.getMainLooper()).idle()
                return
            }
            Thread.sleep(10)
        }
        fail("${worker.simpleName} did not finish")
    }

    /**
     * Notification.actions is null when a notification has no actions, hence orEmpty.
     */
    private fun Notification.actionTitles() = actions.orEmpty().map { it.title.toString() }
    /**
     * single throws unless exactly one action carries this title, so a renamed or duplicated
     * action fails the test here.
     */
    private fun Notification.action(title: String) = actions.single { it.title == title }.actionIntent

    @Test
    fun savedReminderSchedulesExactAlarmAndFiringPostsNotificationAndMovesRepeatOn() {
        // One second ahead, so the alarm is still in the future when saved and the wait below
        // stays short.
        val remindAt = System.currentTimeMillis() + 1000
        val entry = note("Call Bob", remindMillis = remindAt, repeatMode = DateUtils.REPEAT_MODE_WEEKLY)
        save(entry)
        // getValue throws if saving scheduled no AlarmReceiver alarm for this entry id.
        val alarm = reminderAlarms().getValue(entry.id)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(remindAt, alarm.triggerAtTime)

        // the app reads the real wall clock: wait for the reminder time, then the alarm fires
        Thread.sleep(remindAt - System.currentTimeMillis() + 10)
        sendAndAwait(alarm.operation!!, AlarmReceiver.RemindWorker::class.java)

        val notification = notifications.allNotifications.single()
        assertEquals("reminders", notification.channelId)
        assertEquals("Call Bob", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("text of Call Bob", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The action titles are matched as English text; the tests below look actions up by these
        // same titles.
        assertEquals(listOf("In 1 hour", "Pin", "Delete"), notification.actionTitles())
        // the weekly reminder moved on by one week and its alarm is set again
        val nextWeek = Calendar.getInstance().apply { timeInMillis = remindAt; add(Calendar.WEEK_OF_YEAR, 1) }.timeInMillis
        // Calendar adds the week in local time, so across a daylight-saving change the expectation
        // differs from remindAt plus 7 × 24 hours; a reminder at 09:00 stays at 09:00.
        assertEquals(nextWeek, load(entry).remindMillis)
        assertEquals(nextWeek, reminderAlarms().getValue(entry.id).triggerAtTime)
    }

    @Test
    fun notificationActionsSnoozePinUnpinDeleteUndo() {
        // An hour ahead, so the alarm is not due; the test fires it at once by sending its
        // PendingIntent directly.
        val remindAt = System.currentTimeMillis() + hour
        val entry = note("Dentist", remindMillis = remindAt)
        save(entry)
        sendAndAwait(reminderAlarms().getValue(entry.id).operation!!, AlarmReceiver.RemindWorker::class.java)
        val reminder = notifications.allNotifications.single()
        // Every action below is awaited on this one worker class, which awaitWork finds by its
        // tag.
        val worker = NotificationActionReceiver.NotificationActionWorker::class.java

        // snooze: the notification goes, the alarm is back one hour from now
        sendAndAwait(reminder.action("In 1 hour"), worker)
        assertTrue(notifications.allNotifications.isEmpty())
        val snoozedTo = load(entry).remindMillis
        // Snooze is measured from when the action ran, not from remindAt; the 1000 ms tolerance
        // covers the time the worker took.
        assertTrue(Math.abs(System.currentTimeMillis() + hour - snoozedTo) < 1000)
        assertEquals(snoozedTo, reminderAlarms().getValue(entry.id).triggerAtTime)

        // pin: an ongoing notification on the silent channel, with unpin
        sendAndAwait(reminder.action("Pin"), worker)
        assertTrue(load(entry).isPinned)
        val pinned = notifications.allNotifications.single()
        assertEquals("pinned", pinned.channelId)
        // FLAG_ONGOING_EVENT marks a notification the user cannot swipe away.
        assertTrue(pinned.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(listOf("Unpin"), pinned.actionTitles())

        // unpin removes it
        sendAndAwait(pinned.action("Unpin"), worker)
        assertFalse(load(entry).isPinned)
        assertTrue(notifications.allNotifications.isEmpty())

        // delete: the note goes to the trash (its reminder cleared), undo is offered
        sendAndAwait(reminder.action("Delete"), worker)
        assertTrue(load(entry).isInTrash)
        assertEquals(0L, load(entry).remindMillis)
        // Indexing returns null rather than throwing, so this checks that no alarm remains for the
        // trashed entry.
        assertNull(reminderAlarms()[entry.id])
        val trashed = notifications.allNotifications.single()
        assertEquals("Note moved to the trash", trashed.extras.getString(Notification.EXTRA_TITLE))

        // undo restores it
        sendAndAwait(trashed.action("Undo"), worker)
        assertFalse(load(entry).isInTrash)
    }

    @Test
    fun pinnedNotificationOpensNoteAndBootRestoresAlarmsAndPins() {
        // Pinned by flag only, with no reminder; saving it is expected to post its notification at
        // once.
        val pinned = note("Pinned", flags = FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR)
        val later = note("Later", remindMillis = System.currentTimeMillis() + 5 * hour)
        save(pinned)
        save(later)
        // single holds because the other note's reminder is five hours away and has not fired.
        val pinNotification = notifications.allNotifications.single()
        // Robolectric records the activity the content intent would start instead of launching it.
        pinNotification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(NoteActivity::class.java.name, opened.component?.className)
        assertEquals("panama.android.notes.GOTO_ENTRY", opened.action)
        assertEquals(pinned.id, opened.getStringExtra("panama.android.notes.entry_id"))

        // a reboot loses alarms and notifications; BOOT_COMPLETED brings them back
        shadowOf(alarmManager).scheduledAlarms.forEach { alarm -> alarm.operation?.let { alarmManager.cancel(it) } }
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        // The broadcast reaches BootCompletedReceiver only when the main looper idles, which
        // awaitWork does before its first check.
        awaitWork(BootCompletedReceiver.OnBootCompletedWorker::class.java) {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        }
        // Only the entry with a reminder gets an alarm back; the pinned note has no reminder time.
        assertEquals(setOf(later.id), reminderAlarms().keys)
        assertEquals(later.remindMillis, reminderAlarms().getValue(later.id).triggerAtTime)
        assertEquals("Pinned", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun missingPermissionsScheduleAndPostNothing() {
        // Both gates closed for a note that would otherwise get an alarm and a pinned
        // notification.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val entry = note("Quiet", flags = FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR, remindMillis = System.currentTimeMillis() + hour)
        save(entry)
        assertTrue(reminderAlarms().isEmpty())
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun repeatModesMoveToTheirNextDate() {
        // Expectations are built from the real clock and the default time zone, so the cases hold
        // on whatever day the test runs.
        val now = System.currentTimeMillis()
        fun at(millis: Long, change: Calendar.() -> Unit = {}) =
            Calendar.getInstance().apply { timeInMillis = millis; change() }
        fun next(base: Calendar, mode: Int) = at(DateUtils.calcNextReminder(base.timeInMillis, mode))
        fun assertAt(expected: Calendar, actual: Calendar) = assertEquals(expected.time, actual.time)
        // Twenty days back, then one hour later: in the past, but its hour of day is one past
        // now's. For example, now 10:00 on the 21st gives 11:00 on the 1st, and daily repeat lands
        // at 11:00 on the 21st, 20 days on.
        val past = at(now) { add(Calendar.DAY_OF_MONTH, -20); add(Calendar.HOUR_OF_DAY, 1) }

        // past reminders move on by whole periods to the first time not before now
        assertAt(at(past.timeInMillis) { add(Calendar.DAY_OF_MONTH, 20) }, next(past, DateUtils.REPEAT_MODE_DAILY))
        // Weekly from 20 days back: two weeks on is still 6 days ago, three weeks on is a day
        // ahead, so three weeks; bi-weekly needs four, since two is past.
        assertAt(at(past.timeInMillis) { add(Calendar.WEEK_OF_YEAR, 3) }, next(past, DateUtils.REPEAT_MODE_WEEKLY))
        assertAt(at(past.timeInMillis) { add(Calendar.WEEK_OF_YEAR, 4) }, next(past, DateUtils.REPEAT_MODE_BI_WEEKLY))
        // The exact date depends on today's weekday, so the loop checks properties: not before
        // now, the right kind of day, and the original hour of day kept.
        for (mode in listOf(DateUtils.REPEAT_MODE_WEEKDAYS, DateUtils.REPEAT_MODE_WEEKENDS)) {
            val result = next(past, mode)
            val day = result[Calendar.DAY_OF_WEEK]
            val weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY
            assertTrue(result.timeInMillis >= now && weekend == (mode == DateUtils.REPEAT_MODE_WEEKENDS))
            assertEquals(past[Calendar.HOUR_OF_DAY], result[Calendar.HOUR_OF_DAY])
            // no earlier matching day was skipped
            val dayBefore = at(result.timeInMillis) { add(Calendar.DAY_OF_MONTH, -1) }
            val dayBeforeMatches = (dayBefore[Calendar.DAY_OF_WEEK] in listOf(Calendar.SATURDAY, Calendar.SUNDAY)) == weekend
            assertTrue(dayBefore.timeInMillis < now || !dayBeforeMatches)
        }
        // monthly on the 31st skips months without one; last day of month follows each month's end
        val jan31 = at(now) { add(Calendar.YEAR, -2); set(Calendar.MONTH, Calendar.JANUARY); set(Calendar.DAY_OF_MONTH, 31) }
        val sameDay = next(jan31, DateUtils.REPEAT_MODE_MONTHLY_SAME_DAY)
        assertEquals(31, sameDay[Calendar.DAY_OF_MONTH])
        // No two consecutive months both lack a 31st, so the next 31st is under 62 days away; for
        // example, from March 31 the next is May 31, 61 days on.
        assertTrue(sameDay.timeInMillis >= now && sameDay.timeInMillis < now + TimeUnit.DAYS.toMillis(62))
        val lastDay = next(jan31, DateUtils.REPEAT_MODE_MONTHLY_LAST_DAY)
        assertEquals(lastDay.getActualMaximum(Calendar.DAY_OF_MONTH), lastDay[Calendar.DAY_OF_MONTH])
        // The next month end is at most 31 days away, for example from just after the time on
        // December 31 to January 31.
        assertTrue(lastDay.timeInMillis >= now && lastDay.timeInMillis < now + TimeUnit.DAYS.toMillis(32))
        val yearly = next(jan31, DateUtils.REPEAT_MODE_YEARLY)
        assertEquals(listOf(Calendar.JANUARY, 31), listOf(yearly[Calendar.MONTH], yearly[Calendar.DAY_OF_MONTH]))
        // Yearly keeps January 31 and lands within a year of now.
        assertTrue(yearly.timeInMillis >= now && yearly.timeInMillis < now + TimeUnit.DAYS.toMillis(366))

        // future times stay, except weekday/weekend and last-day modes, which snap to a matching day
        val futureFeb10 = at(now) { add(Calendar.YEAR, 2); set(Calendar.MONTH, Calendar.FEBRUARY); set(Calendar.DAY_OF_MONTH, 10) }
        // Mode 42 is included and expected to leave a future time unchanged, like the named modes
        // in this list.
        for (mode in listOf(DateUtils.REPEAT_MODE_NOT, DateUtils.REPEAT_MODE_DAILY, DateUtils.REPEAT_MODE_MONTHLY_SAME_DAY, 42)) {
            assertAt(futureFeb10, next(futureFeb10, mode))
        }
        // February's last day depends on whether that year is a leap year, hence getActualMaximum
        // on the same calendar: 28 or 29.
        val snapped = next(futureFeb10, DateUtils.REPEAT_MODE_MONTHLY_LAST_DAY)
        assertEquals(listOf(Calendar.FEBRUARY, futureFeb10.getActualMaximum(Calendar.DAY_OF_MONTH)),
            listOf(snapped[Calendar.MONTH], snapped[Calendar.DAY_OF_MONTH]))
        // Setting DAY_OF_WEEK moves to the Saturday of the calendar's current week, which may fall
        // before or after February 10 but stays in the future.
        val saturday = at(futureFeb10.timeInMillis) { set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY) }
        // From a Saturday, the next weekday is the Monday two days later at the same time; the
        // weekend mode keeps the Saturday itself.
        assertAt(at(saturday.timeInMillis) { add(Calendar.DAY_OF_MONTH, 2) }, next(saturday, DateUtils.REPEAT_MODE_WEEKDAYS))
        assertAt(saturday, next(saturday, DateUtils.REPEAT_MODE_WEEKENDS))
    }
}
