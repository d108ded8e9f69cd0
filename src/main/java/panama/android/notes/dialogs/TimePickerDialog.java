/*
 * Shows a time picker in an alert dialog, pre-set to the hour and minute of a given
 * epoch-millisecond value, and passes the chosen time to a Listener when OK is tapped. The factory
 * sets fields, onCreate passes listener presence to a helper, and onCreateDialog builds the
 * picker. Every dismissal, by either button or by cancelling, finishes a hosting
 * NotificationHandlerActivity.
 */
package panama.android.notes.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

import panama.android.notes.NotificationHandlerActivity;
import panama.android.notes.R;
import panama.android.notes.support.UIExtensionsKt;

public class TimePickerDialog extends DialogFragment {
    private static final String TAG = TimePickerDialog.class.getSimpleName();

    public interface Listener {
        /**
         * hourOfDay runs 0 to 23 whatever the display format.
         */
        public void onTimePicked(int hourOfDay, int minute);
    }

    private long mDateTimeMillis;
    private Listener mListener;

    public static TimePickerDialog newInstance(long dateTimeMillis, Listener listener) {
        TimePickerDialog frag = new TimePickerDialog();
        frag.mDateTimeMillis = dateTimeMillis;
        frag.mListener = listener;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports whether a listener is set; the OK handler below calls mListener without a null
        // check.
        UIExtensionsKt.closeIfRecreatedWithoutListener(this, mListener != null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mDateTimeMillis);

        // HOUR_OF_DAY gives 0 to 23, e.g. 14 for 2 pm in the default time zone.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // Follows the device's 12/24-hour setting; the hour handed to the listener stays 0 to 23
        // either way.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(timePicker);
        builder.setPositiveButton(getText(R.string.general_ok_action), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports before dismiss(), so onDismiss and any finish of the host come after the
                // listener has run.
                mListener.onTimePicked(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.general_cancel_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // removes the fragment, so that it does not come back after recreation
        super.onDismiss(dialog);
        if (getActivity() instanceof NotificationHandlerActivity) {
            // finish the hosting notification activity together with the dialog
            getActivity().finish();
        }
    }
}
