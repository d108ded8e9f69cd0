/*
 * Unlocks the vault with a password the user types, keeping the dialog open while the password is
 * rejected. newInstance stores two callbacks: one for success and one for the "forgot password"
 * button. Both the keyboard's Done action and the positive button, whose handler is replaced in
 * onStart, go through unlock. unlock asks the injected VaultManager to check the password and
 * either dismisses the dialog and calls onUnlocked, or marks the field with an error.
 */
package panama.android.notes.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

import panama.android.notes.App
import panama.android.notes.R
import panama.android.notes.databinding.DialogUnlockBinding
import panama.android.notes.support.VaultManager
import panama.android.notes.support.closeIfRecreatedWithoutListener

/**
 * Asks for the vault password and unlocks the vault with it. A wrong password keeps the dialog
 * open and marks the field. "Forgot password" hands over to the caller, which resets the vault.
 */
class UnlockDialog : DialogFragment() {
    companion object {
        /**
         * The only place the callbacks are set; after recreation through the no-argument
         * constructor, both are uninitialized.
         */
        fun newInstance(onUnlocked: () -> Unit, onForgotPassword: () -> Unit): UnlockDialog {
            val dialog = UnlockDialog()
            dialog.onUnlocked = onUnlocked
            dialog.onForgotPassword = onForgotPassword
            return dialog
        }
    }

    init {
        // Runs in the constructor, so vaultManager is set however the fragment is created,
        // including system recreation.
        App.appComponent.inject(this)
    }

    @Inject
    lateinit var vaultManager: VaultManager

    private lateinit var views: DialogUnlockBinding
    private lateinit var onUnlocked: () -> Unit
    private lateinit var onForgotPassword: () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only onUnlocked is tested, since newInstance always sets both callbacks together.
        closeIfRecreatedWithoutListener(::onUnlocked.isInitialized)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        views = DialogUnlockBinding.inflate(layoutInflater)
        // Done on the keyboard runs the same unlock as the positive button. Returning true
        // consumes the action, and any other action returns false so the default handling still
        // applies.
        views.password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                unlock()
                true
            } else false
        }

        // The neutral button dismisses the dialog and then calls onForgotPassword; the positive
        // button gets an empty listener only so that it exists until onStart replaces its handler.
        return MaterialAlertDialogBuilder(requireContext())
                .setCancelable(true)
                .setTitle(R.string.vault_unlock_dialog_title)
                .setView(views.root)
                .setNegativeButton(R.string.general_cancel_action, null)
                .setNeutralButton(R.string.vault_forgot_password_action) { _, _ -> onForgotPassword() }
                .setPositiveButton(R.string.vault_unlock_action) { _, _ -> }
                .create()
    }

    override fun onStart() {
        // The buttons exist only after the dialog is shown in super.onStart, so getButton must
        // come after it.
        super.onStart()
        // the positive button's click listener is replaced so the dialog stays open on a wrong password
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { unlock() }
    }

    private fun unlock() {
        // A true result means the vault accepted the password. The text is passed exactly as
        // typed.
        if (vaultManager.unlockVault(views.password.text.toString())) {
            // Dismissed before onUnlocked, so the callback runs with the dialog already closing.
            dismiss()
            onUnlocked()
        } else {
            // The dialog stays open for another attempt; the field keeps its text and shows the
            // error.
            views.password.error = getString(R.string.vault_invalid_password_message)
        }
    }
}
