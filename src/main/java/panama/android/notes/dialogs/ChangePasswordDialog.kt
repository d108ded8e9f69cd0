/*
 * Asks for the current password and a new one typed twice, checks them, and passes both strings to
 * a callback only when every check passes. The callback is set by the factory in a field, and
 * onCreate guards against a framework-recreated instance where it is missing. onCreateDialog
 * builds the dialog with placeholder buttons, and onStart, which runs once the dialog's buttons
 * exist, swaps in the validating click listener.
 */
package panama.android.notes.dialogs

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

import panama.android.notes.App
import panama.android.notes.R
import panama.android.notes.databinding.DialogChangePasswordBinding
import panama.android.notes.support.VaultManager
import panama.android.notes.support.closeIfRecreatedWithoutListener

class ChangePasswordDialog : DialogFragment() {
    companion object {
        fun newInstance(listener: (current: String, password: String) -> Unit): ChangePasswordDialog {
            val dialog = ChangePasswordDialog()
            dialog.listener = listener
            return dialog
        }
    }

    init {
        App.appComponent.inject(this)
    }

    @Inject
    lateinit var vaultManager: VaultManager

    private lateinit var views: DialogChangePasswordBinding
    private lateinit var listener: (current: String, password: String) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreatedWithoutListener(::listener.isInitialized)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        views = DialogChangePasswordBinding.inflate(layoutInflater)

        return MaterialAlertDialogBuilder(requireContext())
                .setCancelable(true)
                .setTitle(R.string.vault_change_password_dialog_title)
                .setView(views.root)
                .setNegativeButton(R.string.general_cancel_action, null)
                .setPositiveButton(R.string.general_ok_action) { _, _ -> }
                .create()
    }

    override fun onStart() {
        super.onStart()

        // the positive button's click listener is replaced so the dialog stays open on invalid input
        val dialog = dialog as? AlertDialog
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val current = views.current.text.toString()
                val password = views.password.text.toString()
                val passwordConfirmation = views.passwordConfirmation.text.toString()
                // All checks run before deciding, so every failing field shows its error at once:
                // a wrong current password plus an empty new one marks both fields.
                var passwordsAreValid = true

                if (!vaultManager.verifyPassword(current)) {
                    passwordsAreValid = false
                    views.current.error = getString(R.string.vault_invalid_password_message)
                }

                // The match check sits in an else branch, so an empty password reports only the
                // empty error, even if the confirmation field holds text.
                if (password.isEmpty()) {
                    passwordsAreValid = false
                    views.password.error = getString(R.string.vault_empty_password_error)
                }
                else if (password != passwordConfirmation) {
                    passwordsAreValid = false
                    views.passwordConfirmation.error = getString(R.string.vault_passwords_do_not_match_error)
                }

                if (passwordsAreValid) {
                    // The dialog is dismissed before the callback runs, and the callback receives
                    // the verified current password together with the new one.
                    dismiss()
                    listener(current, password)
                }
            }
        }
    }
}
