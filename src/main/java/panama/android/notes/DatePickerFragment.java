/*
 * First step of setting a reminder: shows a calendar-style date picker seeded with the entry's
 * reminder time, or with the current time when no reminder is on. On OK, the picked date is merged
 * with the time of day of that seed and written to the entry. The same entry is then handed to
 * TimePickerFragment, whose back button reopens this picker.
 */
package panama.android.notes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import panama.android.notes.model.Entry;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Filled by onDateSet and read by the OK listener.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    static public DatePickerFragment newInstance(Entry entry) {
        DatePickerFragment frag = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("entry", entry);
        args.putSerializable("remindMillis", entry.isReminderOn() ? entry.remindMillis : System.currentTimeMillis());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments survive recreation, so the time shown stays the reminder's.
        long remindMillis = getArguments().getLong("remindMillis");

        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(remindMillis);

        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
        // Shows only the calendar view, with no spinners.
        d.getDatePicker().setCalendarViewShown(true);
        d.getDatePicker().setSpinnersShown(false);

        d.updateDate(year, month, day);

        d.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.general_ok_action), new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((DatePickerDialog) dialog).onClick(dialog, which);

                Entry entry = (Entry)getArguments().getSerializable("entry");
                Calendar cal = Calendar.getInstance();
                long originalRemindMillis = getArguments().getLong("remindMillis");
                cal.setTimeInMillis(originalRemindMillis);
                // Only the date fields change, so hour, minute, second and millisecond stay from
                // the seed: a seed of 5 March 14:30 and a pick of 10 April give 10 April 14:30.
                // Month is zero-based in both DatePicker and Calendar.
                cal.set(mYear, mMonth, mDay);
                entry.remindMillis = cal.getTimeInMillis();
                // The time picker is seeded from the entry.remindMillis set just above.
                TimePickerFragment.newInstance(entry).show(getFragmentManager(), "timepicker");
            }
        });
        return d;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }
}
