/*
 * Turns millisecond timestamps into display labels and computes the next time of a repeating
 * reminder. An instance reads the localized yesterday, today and tomorrow words and builds four
 * formatters. The inner FormatBuilder then appends formatted pieces of one timestamp in call
 * order, and the label methods pick those pieces with the static day tests, which compare against
 * the current day in the default time zone. The formatters are static fields set by the
 * constructor, so a DateUtil must be constructed before any label is built, and each new instance
 * replaces the formatters that every instance uses. The repeat-mode table pairs the codes accepted
 * by calcNextReminder with their label resources.
 */
package panama.android.notes.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import panama.android.notes.R;
import panama.android.notes.model.Entry;

public class DateUtil {

    /**
     * Pairs a repeat code from the constants below with the string resource that labels it.
     */
    public static final class RepeatMode {
        public int mode, labelResId;
        public RepeatMode(int mode, int labelResId) {
            this.mode = mode;
            this.labelResId = labelResId;
        }
    }

    /**
     * Codes passed as repeatMode to calcNextReminder; REPEAT_MODE_NOT matches no case there, so
     * the reference time comes back unchanged.
     */
    public static final int REPEAT_MODE_NOT = 0;
    public static final int REPEAT_MODE_DAILY = 1;
    public static final int REPEAT_MODE_WEEKDAYS = 2;
    public static final int REPEAT_MODE_WEEKLY = 10;
    public static final int REPEAT_MODE_BI_WEEKLY = 11;
    public static final int REPEAT_MODE_MONTHLY_SAME_DAY = 100;
    public static final int REPEAT_MODE_MONTHLY_LAST_DAY = 101;
    public static final int REPEAT_MODE_YEARLY = 1000;
    /**
     * getReminderRepeatMode falls back to index 0 for unknown codes, so the not-repeating entry
     * must stay first.
     */
    public static final RepeatMode[] REMINDER_REPEAT_MODES = new RepeatMode[] {
        new RepeatMode(REPEAT_MODE_NOT, R.string.note_reminder_repeat_not_label),
        new RepeatMode(REPEAT_MODE_DAILY, R.string.note_reminder_repeat_daily_label),
        new RepeatMode(REPEAT_MODE_WEEKDAYS, R.string.note_reminder_repeat_weekday_label),
        new RepeatMode(REPEAT_MODE_WEEKLY, R.string.note_reminder_repeat_weekly_label),
        new RepeatMode(REPEAT_MODE_BI_WEEKLY, R.string.note_reminder_repeat_biweekly_label),
        new RepeatMode(REPEAT_MODE_MONTHLY_SAME_DAY, R.string.note_reminder_repeat_monthly_sameday_label),
        new RepeatMode(REPEAT_MODE_MONTHLY_LAST_DAY, R.string.note_reminder_repeat_monthly_lastday_label),
        new RepeatMode(REPEAT_MODE_YEARLY, R.string.note_reminder_repeat_yearly_label)
    };

    @SuppressLint("SimpleDateFormat")
    public DateUtil(Context context) {
        this.mContext = context;
        this.mYesterday = context.getString(R.string.general_yesterday_label);
        this.mToday = context.getString(R.string.general_today_label);
        this.mTomorrow = context.getString(R.string.general_tomorrow_label);
        mDayOfWeekFormatter = new SimpleDateFormat("E");
        mDateMonthFormatter = new SimpleDateFormat(context.getString(R.string.general_format_date_month_label));
        mYearFormatter = new SimpleDateFormat("yyyy");
        mTimeFormatter = new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a");
    }

    private Context     mContext;
    private String      mYesterday, mToday, mTomorrow;

    /**
     * Static and null until the first constructor call; any FormatBuilder use before that throws a
     * NullPointerException.
     */
    protected static SimpleDateFormat mDayOfWeekFormatter;
    protected static SimpleDateFormat mDateMonthFormatter;
    protected static SimpleDateFormat mYearFormatter;
    protected static SimpleDateFormat mTimeFormatter;

    /**
     * Collects the pieces of one label for a single timestamp. Every method appends to the buffer
     * and returns this, so calls chain in output order, and separators appear only where comma or
     * space is called.
     */
    private class FormatBuilder {

        public FormatBuilder(long time) {
            this.mMillis = time;
        }

        private long mMillis;

        private StringBuilder b = new StringBuilder();

        public FormatBuilder dayOfWeek() {
            b.append(mDayOfWeekFormatter.format(mMillis));
            return this;
        }

        public FormatBuilder dateMonth() {
            b.append(mDateMonthFormatter.format(mMillis));
            return this;
        }

        public FormatBuilder year() {
            b.append(mYearFormatter.format(mMillis));
            return this;
        }

        public FormatBuilder time() {
            b.append(mTimeFormatter.format(mMillis));
            return this;
        }

        public FormatBuilder space() {
            b.append(" ");
            return this;
        }

        public FormatBuilder comma() {
            b.append(", ");
            return this;
        }

        public FormatBuilder yesterday() {
            b.append(mYesterday);
            return this;
        }

        public FormatBuilder today() {
            b.append(mToday);
            return this;
        }

        public FormatBuilder tomorrow() {
            b.append(mTomorrow);
            return this;
        }

        @Override
        public String toString() {
            return b.toString();
        }
    }

    public String createBackupDateTimeLabel(File backup) {
        // File.lastModified returns 0 for a missing file, which formats as the start of the epoch.
        // The label has the shape date-month, year, time and never uses relative words.
        FormatBuilder f = new FormatBuilder(backup.lastModified());
        f.dateMonth().comma().year().comma().time();
        return f.toString();
    }

    public String createEditedAtLabel(Entry entry) {
        long date = System.currentTimeMillis();
        // A zero lastModifiedMillis, as on an entry not yet saved, is shown as the current time,
        // so the label reads today.
        if (entry.lastModifiedMillis != 0) date = entry.lastModifiedMillis;
        FormatBuilder f = new FormatBuilder(date);

        // The first matching case wins: yesterday, then today, then any other day this year as
        // weekday and date-month, otherwise date-month and year. There is no tomorrow case, so a
        // timestamp tomorrow gets the weekday form.
        if (isYesterday(date))
            f.yesterday();
        else if (isToday(date))
            f.today();
        else if (isSameYear(date))
            f.dayOfWeek().comma().dateMonth();
        else
            f.dateMonth().comma().year();

        f.comma().time();
        // The built text, which always ends with the time, fills the placeholder of the
        // last-modified format string.
        return mContext.getString(R.string.note_last_modified_label, f.toString());
    }

    public String createReminderLabel(Entry entry) {
        // No zero fallback here, so a remindMillis of 0 formats the epoch, which lies in an
        // earlier year and gets the date-month and year form.
        FormatBuilder f = new FormatBuilder(entry.remindMillis);

        // Same ladder as createEditedAtLabel, plus a tomorrow case tried after today.
        if (isYesterday(entry.remindMillis))
            f.yesterday();
        else if (isToday(entry.remindMillis))
            f.today();
        else if (isTomorrow(entry.remindMillis))
            f.tomorrow();
        else if (isSameYear(entry.remindMillis))
            f.dayOfWeek().comma().dateMonth();
        else
            f.dateMonth().comma().year();

        f.comma().time();
        return f.toString();
    }

    public String formatDate(long date) {
        FormatBuilder f = new FormatBuilder(date);

        // Date only, without relative words or time: weekday and date-month this year, date-month
        // and year otherwise.
        if (isSameYear(date))
            f.dayOfWeek().comma().dateMonth();
        else
            f.dateMonth().comma().year();
        return f.toString();
    }

    public String formatTime(long date) {
        FormatBuilder f = new FormatBuilder(date);

        // Time alone, in the 12- or 24-hour pattern chosen when the formatters were built.
        f.time();
        return f.toString();
    }


    public static boolean isYesterday(long dateMillis) {
        // Computing yesterday with add lets the day roll over a year end. On the first day of a
        // year it becomes DAY_OF_YEAR 365 or 366 of the previous year, and the YEAR check then
        // compares against that year.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateMillis);

        // Matching both YEAR and DAY_OF_YEAR identifies one calendar day in the default time zone,
        // whatever the time of day.
        return yesterday.get(Calendar.YEAR) == date.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long dateMillis) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateMillis);

        return today.get(Calendar.YEAR) == date.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTomorrow(long dateMillis) {
        Calendar tomorrow = Calendar.getInstance();
        // On the last day of a year this rolls to day 1 of the next year, so the YEAR check uses
        // the next year.
        tomorrow.add(Calendar.DATE, 1);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateMillis);

        return tomorrow.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(long dateMillis) {
        Calendar current = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateMillis);

        // Only the year is compared, so any moment in the current calendar year counts.
        return current.get(Calendar.YEAR) == date.get(Calendar.YEAR);
    }

    public static RepeatMode getReminderRepeatMode(int repeatMode) {
        // Linear search; an unknown code yields the not-repeating entry instead of null.
        for (RepeatMode modeObj : REMINDER_REPEAT_MODES) {
            if (modeObj.mode == repeatMode) return modeObj;
        }
        return REMINDER_REPEAT_MODES[0];
    }

    /**
     * Advances refDate in the step of the repeat mode until it is no earlier than now, then
     * returns it; a mode with no case, including REPEAT_MODE_NOT, returns refDate as is. Only date
     * fields change, so the time of day is kept. Daily example: refDate three days ago at 09:00
     * and now 08:00 today; two steps give yesterday 09:00, still earlier, and the third gives
     * today 09:00.
     */
    public static long calcNextReminder(long refDate, int repeatMode) {

        long now = System.currentTimeMillis();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(refDate);

        switch (repeatMode) {
            case REPEAT_MODE_DAILY:
                while (next.getTimeInMillis() < now) {
                    next.add(Calendar.DATE, 1);
                }
                break;
            case REPEAT_MODE_WEEKDAYS:
                // Keeps stepping while the day is in the past or falls on a weekend, so even a
                // future refDate on a Saturday moves to Monday.
                while (next.getTimeInMillis() < now || !isWeekDay(next)) {
                    next.add(Calendar.DATE, 1);
                }
                break;
            case REPEAT_MODE_WEEKLY:
                while (next.getTimeInMillis() < now) {
                    // One WEEK_OF_YEAR step moves seven days and keeps the weekday.
                    next.add(Calendar.WEEK_OF_YEAR, 1);
                }
                break;
            case REPEAT_MODE_BI_WEEKLY:
                while (next.getTimeInMillis() < now) {
                    next.add(Calendar.WEEK_OF_YEAR, 2);
                }
                break;
            case REPEAT_MODE_MONTHLY_SAME_DAY:
                // The target day of month is taken from refDate before anything is changed.
                int day = next.get(Calendar.DATE);
                while (next.getTimeInMillis() < now) {
                    // Moving to day 1 before adding months avoids Calendar clamping, and months
                    // with fewer days than the target are skipped rather than shortened. Example
                    // with day 31 in a 31-day month: day 1, plus one month gives a 30-day month;
                    // its maximum of 30 is below 31, so another month is added to reach a 31-day
                    // month, and then day 31 is set.
                    next.set(Calendar.DATE, 1);
                    do {
                        next.add(Calendar.MONTH, 1);
                    } while (next.getActualMaximum(Calendar.DATE) < day);
                    next.set(Calendar.DATE, day);
                }
                break;
            case REPEAT_MODE_MONTHLY_LAST_DAY:
                // Snaps to the last day of refDate's month first, even if that day already lies in
                // the future.
                next.set(Calendar.DATE, next.getActualMaximum(Calendar.DATE));
                while (next.getTimeInMillis() < now) {
                    // Going through day 1 keeps the month addition from clamping. The maximum is
                    // then read for the new month, for example moving from a 31st to a month whose
                    // last day is the 30th.
                    next.set(Calendar.DATE, 1);
                    next.add(Calendar.MONTH, 1);
                    next.set(Calendar.DATE, next.getActualMaximum(Calendar.DATE));
                }
                break;
            case REPEAT_MODE_YEARLY:
                while (next.getTimeInMillis() < now) {
                    next.add(Calendar.YEAR, 1);
                }
                break;

        }
        return next.getTimeInMillis();
    }

    private static boolean isWeekDay(Calendar next) {
        // Monday through Friday count as weekdays, whatever the locale's first day of the week.
        int day = next.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }
}
