/*
 * Shows a single-choice dialog of text sizes, each row drawn at its own size, and passes the
 * chosen size value to a callback before dismissing. newInstance must be used to create it,
 * because it sets the preselected value and the listener as plain fields that onCreateDialog
 * reads. Rows show the label array while selection goes through the parallel value array, so both
 * arrays must keep the same order and length.
 */
package panama.android.notes.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import panama.android.notes.R
import panama.android.notes.support.UIUtils
import panama.android.notes.support.closeIfRecreatedWithoutListener

class TextSizePickerDialog : DialogFragment() {

    private lateinit var initialSize: String
    /**
     * Held only in memory, so it is unset when the system recreates the fragment; onCreate passes
     * isInitialized on for that case.
     */
    private lateinit var listener: (String) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreatedWithoutListener(::listener.isInitialized)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = TextSizeListAdapter(requireContext())
        // An initialSize missing from the value array gives Integer.MIN_VALUE, a negative index,
        // so no row matches it as checked.
        val defaultPosition = adapter.getPosition(initialSize)

        return MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.general_text_size_dialog_title)
                .setSingleChoiceItems(adapter, defaultPosition) { dialogInterface, position ->
                    listener.invoke(resources.getStringArray(R.array.prefs_font_size_values)[position])
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.general_cancel_action, null)
                .create()
    }

    class TextSizeListAdapter(context: Context)
        : ArrayAdapter<String>(
            context,
            R.layout.select_dialog_singlechoice_material,
            context.resources.getStringArray(R.array.prefs_font_size_labels)) {

        private val sizes = context.resources.getStringArray(R.array.prefs_font_size_values)

        override fun getPosition(value: String?): Int {
            val position = sizes.indexOf(value)
            if (position < 0) {
                return Integer.MIN_VALUE
            }
            return position
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)

            val textView = view.findViewById<TextView>(android.R.id.text1)
            val textSize = sizes[position]
            // Applies the row's own size value to its label so each row previews the size it
            // stands for.
            UIUtils.applyTextSize(textView!!, textSize)

            return view
        }
    }

    companion object {
        fun newInstance(initialSize: String, listener: (String) -> Unit): TextSizePickerDialog {
            val ret = TextSizePickerDialog()
            ret.initialSize = initialSize
            ret.listener = listener
            return ret
        }
    }
}
