/*
 * Shows every entry of DateUtils.REMINDER_REPEAT_MODES as a single-choice list, with each label
 * formatted against the given reminder time. The tapped mode goes to the listener from
 * newInstance. Tapping a row reports it and closes the dialog at once, as there is no OK button.
 */
package panama.android.notes.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.SimpleDateFormat
import java.util.Date
import panama.android.notes.support.DateUtils
import panama.android.notes.support.closeIfRecreatedWithoutListener

class RepeatModePickerDialog : DialogFragment() {

    private var dateTimeMillis = 0L
    private var initialRepeatMode = 0
    private lateinit var listener: (repeatMode: Int) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreatedWithoutListener(::listener.isInitialized)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val date = Date(dateTimeMillis)

        // Each label resource serves as a SimpleDateFormat pattern, so a row can show parts of the
        // reminder date, such as its weekday.
        val items = DateUtils.REMINDER_REPEAT_MODES.map {
            val label = resources.getString(it.labelResId)
            val format = SimpleDateFormat(label)
            format.format(date)
        }

        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_single_choice, items)

        val dialog = MaterialAlertDialogBuilder(requireContext())
                .setSingleChoiceItems(adapter, DateUtils.REMINDER_REPEAT_MODES.indexOfFirst { it.mode == initialRepeatMode }) { dialog, item ->
                    val repeatMode = DateUtils.REMINDER_REPEAT_MODES[item].mode
                    listener(repeatMode)
                    dialog.dismiss()
                }
                .create()

        return dialog
    }

    companion object {
        fun newInstance(dateTimeMillis: Long, repeatMode: Int, listener: (repeatMode: Int) -> Unit): RepeatModePickerDialog {
            val dialog = RepeatModePickerDialog()

            dialog.dateTimeMillis = dateTimeMillis
            dialog.initialRepeatMode = repeatMode
            dialog.listener = listener

            return dialog
        }
    }

}
