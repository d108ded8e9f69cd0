/*
 * Edits or creates a Category in a dialog. The Category is passed to newInstance, and on OK the
 * same object, with its title, default flag and color written into it, goes to the listener.
 * newInstance must set both category and listener before the dialog is shown, because
 * onCreateDialog and onStart read them. onCreateDialog builds the dialog, and onStart fills its
 * fields from the category. pickColor opens a separate color picker whose choice updates both the
 * category and the color panel.
 */
package panama.android.notes.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import org.ridcully.onClick
import panama.android.notes.R
import panama.android.notes.databinding.DialogCategoryEditBinding
import panama.android.notes.model.Category
import panama.android.notes.support.UIUtils
import panama.android.notes.support.closeIfRecreatedWithoutListener

class EditCategoryDialog : DialogFragment() {

    /**
     * The object is changed in place rather than copied. A num below zero marks a new category,
     * which selects the add title and makes onStart show the keyboard.
     */
    private lateinit var category: Category
    private lateinit var listener: (category: Category) -> Unit
    private lateinit var views: DialogCategoryEditBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lambdas are not kept in fragment state, so after the system recreates this fragment the
        // listener is unset. This flag lets the helper detect that case.
        closeIfRecreatedWithoutListener(::listener.isInitialized)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        views = DialogCategoryEditBinding.inflate(layoutInflater)

        views.colorPicker onClick { pickColor() }

        val dialog = MaterialAlertDialogBuilder(requireContext())
                .setCancelable(true)
                .setTitle(if (category.num >= 0) R.string.categories_edit_dialog_title
                else R.string.categories_add_dialog_title)
                .setView(views.root)
                .setNegativeButton(R.string.general_cancel_action, null)
                .setPositiveButton(R.string.general_ok_action) { _, _ ->
                    category.title = views.title.text.toString()
                    category.setDefault(views.cbDefault.isChecked)
                    // This reads the panel rather than category.color, though the picker callback
                    // keeps the two equal.
                    category.color = views.colorPanel.getColor()
                    listener(category)
                }
                .create()

        return dialog
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        // This only runs when the fragment's dialog is the AlertDialog built in onCreateDialog.
        // The fields are refilled from the category each time the dialog starts.
        if (dialog is AlertDialog) {
            views.title.setText(category.title)
            if (category.num < 0) {
                UIUtils.showKeyboardDelayed(views.title)
            }
            views.colorPanel.setColor(category.color)
            views.cbDefault.isChecked = category.isDefault
        }
    }

    private fun pickColor() {
        val context = requireContext()

        // The keyboard is hidden before the picker opens so it does not cover it.
        UIUtils.hideKeyboard(context, views.title)

        val dialog = ColorPickerDialog.newBuilder()
                .setColor(category.color)
                .create()

        dialog.setColorPickerDialogListener(object: ColorPickerDialogListener {
            override fun onColorSelected(dialogId: Int, color: Int) {
                category.color =  color
                views.colorPanel.setColor(color)
            }

            override fun onDialogDismissed(dialogId: Int) {
                // nothing to do
            }

        })
        // The picker is shown in the parent's fragment manager, as a sibling of this dialog rather
        // than inside it.
        dialog.show(parentFragmentManager, "colorpicker")
    }

    companion object {
        fun newInstance(category: Category, listener: (category: Category) -> Unit): EditCategoryDialog {
            val dialog = EditCategoryDialog()

            dialog.listener = listener
            dialog.category = category

            return dialog
        }
    }

}
