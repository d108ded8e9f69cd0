/*
 * Turns epoch-millisecond timestamps into display labels for backups, last-edit times and
 * reminders, and works out the next time a repeating reminder fires. Each label is put together by
 * the private FormatBuilder, which appends pieces taken from formatters and relative-day strings.
 * Those formatters and strings are built once, at construction. Which pieces are used depends on
 * whether the time falls yesterday, today, tomorrow, within the current year or in another year.
 * The companion object holds the repeat-mode codes, their label resources and calcNextReminder,
 * which steps a reminder forward through the calendar until it is no longer in the past.
 */
package panama.android.notes.support

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import panama.android.notes.R

@Singleton
class DateUtils @Inject constructor(private val context: Context) {

    /**
     * The relative-day labels and the formatters are read once with the default locale, so every
     * later label uses the language and locale in effect when this singleton was created.
     */
    private var mYesterday: String = context.getString(R.string.general_yesterday_label)
    private var mToday: String = context.getString(R.string.general_today_label)
    private var mTomorrow: String = context.getString(R.string.general_tomorrow_label)
    private var mDayOfWeekFormatter: SimpleDateFormat = SimpleDateFormat("E", Locale.getDefault())
    private var mDateMonthFormatter: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.general_format_date_month_label), Locale.getDefault())
    private var mYearFormatter: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    private var mTimeFormatter: SimpleDateFormat

    init {
        // The 12- or 24-hour pattern follows the device setting at construction time; with the
        // 12-hour pattern a time comes out like "09:05 PM".
        val timeFormat = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"
        mTimeFormatter = SimpleDateFormat(timeFormat, Locale.getDefault())
    }

    /**
     * The result has the shape "<date-month>, <year>, <time>" and never uses a relative day word.
     */
    fun createBackupDateTimeLabel(backup: BackupManager.Backup): String {
        return FormatBuilder(backup.timestamp)
                .dateMonth()
                .comma()
                .year()
                .comma()
                .time()
                .toString()
    }

    /**
     * A zero or negative value is treated as unknown and replaced by the current time, so such a
     * note shows "today" and the current time.
     */
    fun createEditedAtLabel(lastModifiedMillis: Long): String {
        var millis: Long? = lastModifiedMillis
        if (lastModifiedMillis <= 0) {
            millis = null
        }
        val current = millis ?: System.currentTimeMillis()
        val builder = FormatBuilder(current)
        if (isYesterday(current)) {
            builder.yesterday()
        } else if (isToday(current)) {
            builder.today()
        } else if (isSameYear(current)) {
            builder.dayOfWeek().comma().dateMonth()
        } else {
            builder.dateMonth().comma().year()
        }
        // The day part and the time are joined with a comma, then inserted into the
        // note_last_modified_label format string.
        return context.getString(R.string.note_last_modified_label, builder.comma().time().toString())
    }

    /**
     * Uses the same choice of day part as createEditedAtLabel, plus "tomorrow"; the day checks
     * exclude each other, so their order does not change the result.
     */
    fun createReminderLabel(millis: Long): String {
        val builder = FormatBuilder(millis)
        if (isYesterday(millis)) {
            builder.yesterday()
        } else if (isToday(millis)) {
            builder.today()
        } else if (isTomorrow(millis)) {
            builder.tomorrow()
        } else if (isSameYear(millis)) {
            builder.dayOfWeek().comma().dateMonth()
        } else {
            builder.dateMonth().comma().year()
        }
        return builder.comma().time().toString()
    }

    fun formatDate(millis: Long): String {
        val builder = FormatBuilder(millis)
        if (isSameYear(millis)) {
            builder.dayOfWeek().comma().dateMonth()
        } else {
            builder.dateMonth().comma().year()
        }
        return builder.toString()
    }

    fun formatTime(millis: Long): String {
        return FormatBuilder(millis).time().toString()
    }

    /**
     * A code that is not in REMINDER_REPEAT_MODES falls back to index 0, the no-repeat entry.
     */
    fun getReminderRepeatMode(mode: Int): RepeatMode = REMINDER_REPEAT_MODES.firstOrNull { it.mode == mode }
            ?: REMINDER_REPEAT_MODES[0]

    /**
     * Calendar.add carries the change into the year, so on the first day of a year "yesterday"
     * falls in the previous year; comparing YEAR together with DAY_OF_YEAR handles that case.
     */
    private fun isYesterday(dateMillis: Long): Boolean {
        val now = Calendar.getInstance()
        now.add(Calendar.DAY_OF_YEAR, -1)
        val date = Calendar.getInstance()
        date.timeInMillis = dateMillis
        return now[Calendar.YEAR] == date[Calendar.YEAR] &&
                now[Calendar.DAY_OF_YEAR] == date[Calendar.DAY_OF_YEAR]
    }

    private fun isToday(dateMillis: Long): Boolean {
        val now = Calendar.getInstance()
        val date = Calendar.getInstance()
        date.timeInMillis = dateMillis
        return now[Calendar.YEAR] == date[Calendar.YEAR] &&
                now[Calendar.DAY_OF_YEAR] == date[Calendar.DAY_OF_YEAR]
    }

    private fun isTomorrow(dateMillis: Long): Boolean {
        val now = Calendar.getInstance()
        now.add(Calendar.DAY_OF_YEAR, 1)
        val date = Calendar.getInstance()
        date.timeInMillis = dateMillis
        return now[Calendar.YEAR] == date[Calendar.YEAR] &&
                now[Calendar.DAY_OF_YEAR] == date[Calendar.DAY_OF_YEAR]
    }

    private fun isSameYear(dateMillis: Long): Boolean {
        val now = Calendar.getInstance()
        val date = Calendar.getInstance()
        date.timeInMillis = dateMillis
        return now[Calendar.YEAR] == date[Calendar.YEAR]
    }

    /**
     * An inner class, so it can read the outer formatters and labels. Each call appends to one
     * StringBuilder and returns the same builder for chaining, and separators appear only where
     * callers add comma() or space().
     */
    private inner class FormatBuilder(private val mMillis: Long) {
        private val b: StringBuilder = StringBuilder()
        fun dayOfWeek(): FormatBuilder {
            b.append(mDayOfWeekFormatter.format(mMillis))
            return this
        }

        fun dateMonth(): FormatBuilder {
            b.append(mDateMonthFormatter.format(mMillis))
            return this
        }

        fun year(): FormatBuilder {
            b.append(mYearFormatter.format(mMillis))
            return this
        }

        fun time(): FormatBuilder {
            b.append(mTimeFormatter.format(mMillis))
            return this
        }

        fun space(): FormatBuilder {
            b.append(" ")
            return this
        }

        fun comma(): FormatBuilder {
            b.append(", ")
            return this
        }

        fun yesterday(): FormatBuilder {
            b.append(mYesterday)
            return this
        }

        fun today(): FormatBuilder {
            b.append(mToday)
            return this
        }

        fun tomorrow(): FormatBuilder {
            b.append(mTomorrow)
            return this
        }

        override fun toString(): String {
            return b.toString()
        }

    }

    /**
     * Pairs a repeat-mode code with the string resource of its label.
     */
    data class RepeatMode(val mode: Int, val labelResId: Int)

    companion object {
        const val REPEAT_MODE_NOT = 0
        const val REPEAT_MODE_DAILY = 1
        const val REPEAT_MODE_WEEKDAYS = 2
        const val REPEAT_MODE_WEEKENDS = 3
        const val REPEAT_MODE_WEEKLY = 10
        const val REPEAT_MODE_BI_WEEKLY = 11
        const val REPEAT_MODE_MONTHLY_SAME_DAY = 100
        // e.g. Feb 29 -> Mar 31, May 31 -> Jun 30 ...
        const val REPEAT_MODE_MONTHLY_LAST_DAY = 101
        const val REPEAT_MODE_YEARLY = 1000
        /**
         * The order matters: getReminderRepeatMode falls back to the first entry.
         */
        val REMINDER_REPEAT_MODES = arrayOf(
                RepeatMode(REPEAT_MODE_NOT, R.string.note_reminder_repeat_not_label),
                RepeatMode(REPEAT_MODE_DAILY, R.string.note_reminder_repeat_daily_label),
                RepeatMode(REPEAT_MODE_WEEKDAYS, R.string.note_reminder_repeat_weekday_label),
                RepeatMode(REPEAT_MODE_WEEKENDS, R.string.note_reminder_repeat_weekend_label),
                RepeatMode(REPEAT_MODE_WEEKLY, R.string.note_reminder_repeat_weekly_label),
                RepeatMode(REPEAT_MODE_BI_WEEKLY, R.string.note_reminder_repeat_biweekly_label),
                RepeatMode(REPEAT_MODE_MONTHLY_SAME_DAY, R.string.note_reminder_repeat_monthly_sameday_label),
                RepeatMode(REPEAT_MODE_MONTHLY_LAST_DAY, R.string.note_reminder_repeat_monthly_lastday_label),
                RepeatMode(REPEAT_MODE_YEARLY, R.string.note_reminder_repeat_yearly_label)
        )

        /**
         * The time of day is kept, and a reminder is moved forward only while it lies before now.
         * For example, a daily reminder at 08:00 two days ago, checked at 09:00, is advanced three
         * days to 08:00 tomorrow. REPEAT_MODE_NOT and unknown codes return the input unchanged.
         */
        fun calcNextReminder(dateTimeMillis: Long, repeatMode: Int): Long {
            val now = System.currentTimeMillis()
            val reminderDate = Calendar.getInstance()
            reminderDate.timeInMillis = dateTimeMillis
            when (repeatMode) {
                REPEAT_MODE_DAILY ->
                    while (reminderDate.timeInMillis < now) {
                        reminderDate.add(Calendar.DAY_OF_MONTH, 1)
                    }
                REPEAT_MODE_WEEKLY ->
                    while (reminderDate.timeInMillis < now) {
                        reminderDate.add(Calendar.WEEK_OF_YEAR, 1)
                    }
                REPEAT_MODE_BI_WEEKLY -> while (reminderDate.timeInMillis < now) {
                    reminderDate.add(Calendar.WEEK_OF_YEAR, 2)
                }
                // The reminder must also land on a weekday, so even a future time is moved forward
                // to one. For example, a Friday reminder already past steps over Saturday and
                // Sunday to Monday.
                REPEAT_MODE_WEEKDAYS -> while (reminderDate.timeInMillis < now
                        || !isWeekDay(reminderDate)) {
                    reminderDate.add(Calendar.DAY_OF_MONTH, 1)
                }
                REPEAT_MODE_WEEKENDS -> while (reminderDate.timeInMillis < now
                        || !isWeekendDay(reminderDate)) {
                    reminderDate.add(Calendar.DAY_OF_MONTH, 1)
                }
                // The target day comes from the original date, and the day is reset to 1 before
                // each month step so that add() cannot clamp it. The do-while skips months that
                // are too short: day 31 starting in January skips February and lands on March 31.
                REPEAT_MODE_MONTHLY_SAME_DAY -> {
                    val dayOfMonth = reminderDate[Calendar.DAY_OF_MONTH]
                    while (reminderDate.timeInMillis < now) {
                        reminderDate[Calendar.DAY_OF_MONTH] = 1
                        do {
                            reminderDate.add(Calendar.MONTH, 1)
                        } while (reminderDate.getActualMaximum(Calendar.DAY_OF_MONTH) < dayOfMonth)
                        reminderDate[Calendar.DAY_OF_MONTH] = dayOfMonth
                    }
                }
                REPEAT_MODE_MONTHLY_LAST_DAY -> {
                    // The reminder snaps to the last day of its starting month first, even when
                    // that day is still ahead of now.
                    reminderDate[Calendar.DAY_OF_MONTH] = reminderDate.getActualMaximum(Calendar.DAY_OF_MONTH)
                    while (reminderDate.timeInMillis < now) {
                        // The day is set to 1 before the month step and then to the new month's
                        // length, so Jan 31 moves to the end of February and then to Mar 31.
                        reminderDate[Calendar.DAY_OF_MONTH] = 1
                        reminderDate.add(Calendar.MONTH, 1)
                        reminderDate[Calendar.DAY_OF_MONTH] = reminderDate.getActualMaximum(Calendar.DAY_OF_MONTH)
                    }
                }
                REPEAT_MODE_YEARLY -> while (reminderDate.timeInMillis < now) {
                    reminderDate.add(Calendar.YEAR, 1)
                }
            }
            return reminderDate.timeInMillis
        }

        /**
         * Weekdays are fixed as Monday to Friday; the locale's first day of the week is not
         * consulted.
         */
        private fun isWeekDay(calendar: Calendar): Boolean {
            val day = calendar[Calendar.DAY_OF_WEEK]
            return day != Calendar.SATURDAY && day != Calendar.SUNDAY
        }

        private fun isWeekendDay(calendar: Calendar): Boolean {
            val day = calendar[Calendar.DAY_OF_WEEK]
            return day == Calendar.SATURDAY || day == Calendar.SUNDAY
        }
    }
}
