/*
 * Shows a date picker in an alert dialog, pre-set to the day of a given epoch-millisecond value,
 * and hands the chosen year, month and day to a Listener when OK is tapped. The factory stores the
 * time and listener in fields, onCreate passes listener presence to a helper, and onCreateDialog
 * builds the picker. On Samsung devices at API level 21 or higher the picker shows spinners
 * instead of the calendar view. Cancelling finishes the host when it is a
 * NotificationHandlerActivity.
 */
package panama.android.notes.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import panama.android.notes.NotificationHandlerActivity;
import panama.android.notes.R;
import panama.android.notes.support.Util;
import panama.android.notes.support.UIExtensionsKt;

/**
 * Provides a pop-up dialog for letting the user to pick a date.
 */
public class DatePickerDialog extends DialogFragment {
    /**
     * Evaluated once when the class loads; the manufacturer match ignores case.
     */
    private static final boolean APPLY_SAMSUNG_LOLLIPOP_WORKAROUND = Build.MANUFACTURER
            .equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT >= 21;

    /**
     * Listener to pass the date back.
     */
    public interface Listener {
        /**
         * month is zero-based as in Calendar and DatePicker, so March arrives as 2.
         */
        void onDatePicked(int year, int month, int dayOfMonth);
    }

    private long mDateTimeMillis;
    private Listener mListener;

    public static DatePickerDialog newInstance(long dateTimeMillis, Listener listener) {
        DatePickerDialog frag = new DatePickerDialog();
        frag.mDateTimeMillis = dateTimeMillis;
        frag.mListener = listener;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the helper whether a listener is set; the OK handler below calls mListener without
        // a null check.
        UIExtensionsKt.closeIfRecreatedWithoutListener(this, mListener != null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the default time zone, so the preset day is the local date of mDateTimeMillis.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mDateTimeMillis);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        final DatePicker datePicker = new DatePicker(getActivity());

        // When the Samsung Lollipop fix applies, show the spinners instead of
        // the calendar view.
        if (APPLY_SAMSUNG_LOLLIPOP_WORKAROUND) {
            datePicker.setCalendarViewShown(false);
            datePicker.setSpinnersShown(true);
        } else {
            datePicker.setCalendarViewShown(true);
            datePicker.setSpinnersShown(false);
        }

        // No change listener: the date is read from the picker only when OK is tapped.
        datePicker.init(year, month, day, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(datePicker);
        builder.setPositiveButton(R.string.general_ok_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                mListener.onDatePicked(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth());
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
    public void onCancel(DialogInterface dialog) {
        // Only cancellation reaches this; the OK and Cancel buttons call dismiss(), which does not
        // run onCancel, so they leave the host activity open.
        if (getActivity() instanceof NotificationHandlerActivity) {
            // finish the hosting notification activity together with the dialog
            getActivity().finish();
        }
    }
}
