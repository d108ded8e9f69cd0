/*
 * Lets the user choose a reminder date, time and repeat mode, and reports the result as a
 * ReminderWrapper to the listener set in newInstance. The chosen moment is held in dateTimeMillis
 * and the mode in repeatMode. pickDate, pickTime and pickRepeatMode each open a picker whose
 * callback updates one of these and calls refreshView to redraw the labels. Both values are
 * written to the saved state and read back in onCreateDialog. The listener is not saved, so it
 * must come from newInstance. OK sends the values, Remove sends ReminderWrapper.NONE, and Cancel
 * sends nothing.
 */
package panama.android.notes.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.fragment.app.DialogFragment
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.MaterialTimePicker.INPUT_MODE_CLOCK
import com.google.android.material.timepicker.TimeFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.ceil
import org.ridcully.onClick
import panama.android.notes.R
import panama.android.notes.databinding.DialogReminderBinding
import panama.android.notes.model.ReminderWrapper
import panama.android.notes.support.DateUtils
import panama.android.notes.support.closeIfRecreatedWithoutListener

class ReminderDialog : DialogFragment() {

    /**
     * This is lazy because requireContext only works once the fragment is attached.
     */
    private val dateUtils by lazy { DateUtils(requireContext()) }
    /**
     * This holds the reminder moment in epoch millis. It is 0 only until newInstance or the saved
     * state sets it.
     */
    private var dateTimeMillis = 0L
    private var repeatMode = 0
    private lateinit var listener: (reminder: ReminderWrapper) -> Unit
    private lateinit var views: DialogReminderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreatedWithoutListener(::listener.isInitialized)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            // The values are restored before refreshView below draws the labels, so the redrawn
            // dialog shows the user's earlier choices.
            dateTimeMillis = savedInstanceState.getLong("dateTimeMillis", dateTimeMillis)
            repeatMode = savedInstanceState.getInt("repeatMode", repeatMode)
        }

        views = DialogReminderBinding.inflate(layoutInflater)
        views.date onClick { pickDate() }
        views.time onClick { pickTime() }
        views.repeatMode onClick { pickRepeatMode() }
        refreshView()

        val dialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.note_reminder_dialog_title)
                .setView(views.root)
                .setPositiveButton(R.string.general_ok_action) { _, _ ->
                    if (repeatMode != DateUtils.REPEAT_MODE_NOT) {
                        // For a repeating reminder, the chosen time is replaced by the result of
                        // DateUtils.calcNextReminder before it is sent. The wrapper then gets that
                        // same value in both of its time fields.
                        dateTimeMillis = DateUtils.calcNextReminder(dateTimeMillis, repeatMode)
                    }
                    listener(ReminderWrapper(dateTimeMillis, dateTimeMillis, repeatMode))
                    dismiss()
                }
                .setNegativeButton(R.string.general_cancel_action) { _, _ -> dismiss() }
                .setNeutralButton(R.string.note_reminder_remove_action) { _, _ ->
                    listener(ReminderWrapper.NONE)
                    dismiss()
                }
                .create()
        // Taps outside do not close the dialog; only its three buttons do.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putLong("dateTimeMillis", dateTimeMillis)
        outState.putInt("repeatMode", repeatMode)
    }

    private fun pickDate() {
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateTimeMillis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        // set() leaves the time uncomputed, so switching the zone at this point makes the local
        // date at 00:00 be read as UTC. That is the form MaterialDatePicker uses for its
        // selection. Seconds and milliseconds are left unchanged.
        cal.timeZone = TimeZone.getTimeZone("UTC")
        val picker = MaterialDatePicker.Builder.datePicker().setSelection(cal.timeInMillis).build()
        picker.addOnPositiveButtonClickListener {
            // The picker returns UTC millis, so year, month and day are read in UTC. They are then
            // copied onto a local calendar, which keeps the current hour and minute.
            val utcCal = getUtcCalendar(it)
            val localCal = Calendar.getInstance()
            localCal.timeInMillis = dateTimeMillis
            localCal.set(utcCal.get(Calendar.YEAR), utcCal.get(Calendar.MONTH), utcCal.get(Calendar.DATE))
            dateTimeMillis = localCal.timeInMillis
            refreshView()
        }
        picker.show(childFragmentManager, "date")
    }

    private fun pickTime() {
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateTimeMillis
        val timeFormat = if (DateFormat.is24HourFormat(requireContext())) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H
        val picker = MaterialTimePicker.Builder()
                .setTimeFormat(timeFormat)
                .setInputMode(INPUT_MODE_CLOCK)
                .setHour(cal[Calendar.HOUR_OF_DAY])
                .setMinute(cal[Calendar.MINUTE])
                .build()
        picker.addOnPositiveButtonClickListener {
            val localCal = Calendar.getInstance()
            localCal.timeInMillis = dateTimeMillis
            // Only the hour and minute change; the date and any seconds stay as they were.
            localCal.set(Calendar.HOUR_OF_DAY, picker.hour)
            localCal.set(Calendar.MINUTE, picker.minute)
            dateTimeMillis = localCal.timeInMillis
            refreshView()
        }
        picker.show(childFragmentManager, "time")
    }

    private fun getUtcCalendar(millis: Long): Calendar {
        // Seconds and milliseconds are zeroed, though the callback above reads only the date
        // fields.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = millis
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal
    }

    private fun pickRepeatMode() {
        RepeatModePickerDialog.newInstance(dateTimeMillis, repeatMode) {
            repeatMode = it
            refreshView()
        }
        .show(parentFragmentManager, "repeat_mode_picker")
    }

    private fun refreshView() {
        views.date.text = dateUtils.formatDate(dateTimeMillis)
        views.time.text = dateUtils.formatTime(dateTimeMillis)

        // The repeat-mode label is used as a SimpleDateFormat pattern, so it can show parts of the
        // reminder date, such as the weekday. Any unquoted letters in the label are treated as
        // format fields.
        val label = resources.getString(dateUtils.getReminderRepeatMode(repeatMode).labelResId)
        val dateFormat = SimpleDateFormat(label)
        views.repeatMode.text = dateFormat.format(Date(dateTimeMillis))
    }

    companion object {
        fun newInstance(reminder: ReminderWrapper, listener: (reminder: ReminderWrapper) -> Unit): ReminderDialog {
            val dialog = ReminderDialog()

            // The start value is remindBaseMillis, falling back to remindMillis, then to the next
            // quarter hour from now.
            var millis = reminder.remindBaseMillis
            if (millis == 0L) millis = reminder.remindMillis
            if (millis == 0L) {
                val now = System.currentTimeMillis()
                // now / 60000 is whole minutes by Long division. For example, 607 minutes gives
                // ceil(40.47) = 41, so 615 minutes, which is then converted back to millis. An
                // exact multiple such as 600 minutes stays unchanged.
                millis = 15 * ceil((now / 60000) / 15.0).toLong() * 60000
            }
            dialog.dateTimeMillis = millis

            dialog.repeatMode = reminder.repeatMode
            dialog.listener = listener

            return dialog
        }
    }

}
