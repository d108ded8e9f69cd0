/*
 * Second step of setting a reminder: shows a time picker titled with the date of the reminder. It
 * is seeded with entry.remindMillis when that is positive, otherwise with now. On OK, the chosen
 * hour and minute are merged into entry.remindMillis and the result goes to the host's
 * OverviewViewModel as a non-repeating reminder. Pressing back reopens DatePickerFragment for the
 * same entry instead of ending the flow.
 */
package panama.android.notes;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.TimePicker;

import java.util.Calendar;

import panama.android.notes.model.Entry;
import panama.android.notes.model.ReminderWrapper;
import panama.android.notes.support.DateUtil;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Filled by onTimeSet and read by the OK listener.
     */
    private int mHour;
    private int mMinute;

    static public TimePickerFragment newInstance(Entry entry) {
        TimePickerFragment frag = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("entry", entry);
        args.putSerializable("remindMillis", entry.remindMillis > 0 ? entry.remindMillis : System.currentTimeMillis());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments survive recreation, so the time shown stays the reminder's.
        long remindMillis = getArguments().getLong("remindMillis");

        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(remindMillis);

        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int minute = cal.get(Calendar.MINUTE);

        // Create a new instance of the time picker dialog and return it
        MyTimePickerDialog d = new MyTimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
        // The title shows the day being edited, with abbreviated weekday and month plus the year.
        String title = DateUtils.formatDateTime(getActivity(), remindMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
        d.setTitle(title);
        d.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.general_ok_action), new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((TimePickerDialog) dialog).onClick(dialog, which);

                Entry entry = (Entry) getArguments().getSerializable("entry");
                Calendar cal = Calendar.getInstance();
                // The date comes from entry.remindMillis and only hour and minute are replaced: 10
                // April 14:30 with 9:15 picked gives 10 April 9:15, with seconds unchanged.
                cal.setTimeInMillis(entry.remindMillis);
                cal.set(Calendar.HOUR_OF_DAY, mHour);
                cal.set(Calendar.MINUTE, mMinute);
                entry.remindMillis = cal.getTimeInMillis();
                ((OverviewViewModel) ((BaseNotesActivity) getActivity()).getViewModel()).setReminder(entry, new ReminderWrapper(entry.remindMillis, entry.remindMillis, DateUtil.REPEAT_MODE_NOT));
            }
        });
        return d;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mHour = hourOfDay;
        mMinute = minute;
    }

    /**
     * Reopens the date step with the entry held in this fragment's arguments.
     */
    private void showDatePicker() {
        Entry entry = (Entry) getArguments().getSerializable("entry");
        DatePickerFragment.newInstance(entry).show(getFragmentManager(), "datepicker");
    }

    /**
     * Non-static so that onBackPressed can reach the fragment's showDatePicker.
     */
    public class MyTimePickerDialog extends TimePickerDialog {
        public MyTimePickerDialog(Context context,
                                  OnTimeSetListener callBack,
                                  int hourOfDay,
                                  int minute,
                                  boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onBackPressed() {
            // The date picker is shown before this dialog is dismissed, so back moves to the
            // previous step instead of cancelling.
            showDatePicker();
            dismiss();
        }
    }
}
