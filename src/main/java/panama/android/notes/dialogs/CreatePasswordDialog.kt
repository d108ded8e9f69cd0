/*
 * Asks the user to enter a new password twice and passes it to a callback only when it is
 * non-empty and both entries match. newInstance stores the callback and its listenerArgs on the
 * fragment. onCreateDialog builds the dialog from DialogChangePasswordBinding, and onStart
 * replaces the positive button's handler with the validation. Bad input keeps the dialog open and
 * marks the field at fault. A valid entry dismisses the dialog, then invokes the callback with the
 * password and the stored listenerArgs.
 */
package panama.android.notes.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import panama.android.notes.R
import panama.android.notes.databinding.DialogChangePasswordBinding
import panama.android.notes.support.closeIfRecreatedWithoutListener

/**
 * Asks for a first vault password twice. The caller stores it and continues with listenerArgs.
 */
class CreatePasswordDialog : DialogFragment() {
    companion object {
        /**
         * The only way to set listener; a fragment the system recreates through its no-argument
         * constructor has listener uninitialized.
         */
        fun newInstance(listener: (password: String, args: Bundle?) -> Unit, listenerArgs: Bundle?): CreatePasswordDialog {
            val dialog = CreatePasswordDialog()
            dialog.listener = listener
            dialog.listenerArgs = listenerArgs
            return dialog
        }
    }

    private lateinit var views: DialogChangePasswordBinding
    /**
     * Held only in memory and never written to a Bundle, so it does not survive recreation.
     */
    private lateinit var listener: (password: String, args: Bundle?) -> Unit
    /**
     * Passed back to listener unchanged; may be null.
     */
    private var listenerArgs: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes whether listener was set, which is false after a recreation that bypassed
        // newInstance.
        closeIfRecreatedWithoutListener(::listener.isInitialized)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Stored in a field because the positive-button handler in onStart reads the two password
        // fields later.
        views = DialogChangePasswordBinding.inflate(layoutInflater)
        // there is no current password yet
        views.current.visibility = View.GONE

        // The positive button gets an empty listener only so that it is created; onStart swaps in
        // the real handler. The negative button has no listener and just dismisses.
        return MaterialAlertDialogBuilder(requireContext())
                .setCancelable(true)
                .setTitle(R.string.vault_create_password_dialog_title)
                .setView(views.root)
                .setNegativeButton(R.string.general_cancel_action, null)
                .setPositiveButton(R.string.general_ok_action) { _, _ -> }
                .create()
    }

    /**
     * The buttons exist only after the dialog is shown, which happens in super.onStart, so
     * getButton must come after it.
     */
    override fun onStart() {
        super.onStart()
        // the positive button's click listener is replaced so the dialog stays open on invalid input
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            // The password is compared as entered, with no trimming, so a trailing space makes two
            // entries differ.
            val password = views.password.text.toString()
            // Checked before the match, so an empty password with a non-empty confirmation reports
            // the empty error on the first field. Example: "abc" and "abd" pass this check and
            // fail the next one, which marks the confirmation field.
            if (password.isEmpty()) {
                views.password.error = getString(R.string.vault_empty_password_error)
            } else if (password != views.passwordConfirmation.text.toString()) {
                views.passwordConfirmation.error = getString(R.string.vault_passwords_do_not_match_error)
            } else {
                // Dismissed before the callback, so the callback can show another dialog without
                // this one still on screen.
                dismiss()
                listener(password, listenerArgs)
            }
        }
    }
}
