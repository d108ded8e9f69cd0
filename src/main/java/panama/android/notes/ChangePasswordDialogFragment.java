/*
 * Collects the current password, a new one and its confirmation, and changes the vault password
 * only once all three pass their checks. onCreateDialog builds the AlertDialog with a do-nothing
 * OK listener. onStart then replaces the OK button's click handling so that failed checks leave
 * the dialog open with error marks on the offending fields. Only a fully valid click dismisses the
 * dialog and calls VaultManager.setNewPassword with the verified current password.
 */
package panama.android.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import panama.android.notes.support.VaultManager;

import timber.log.Timber;

/**
 * Asks for the current password, a new one and its confirmation. Closes only when all checks pass,
 * then sets the new password through VaultManager.
 */
public class ChangePasswordDialogFragment extends DialogFragment {

    /**
     * Set when the dialog is built; onStart reaches the same dialog through getDialog() instead.
     */
    private AlertDialog mDialog;

    static public ChangePasswordDialogFragment newInstance() {
        ChangePasswordDialogFragment frag = new ChangePasswordDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A null root is enough because the AlertDialog supplies the parent through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);

        mDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.vault_change_password_dialog_title)
                .setIcon(R.drawable.lock_24)
                .setView(view)
                .setNegativeButton(R.string.general_cancel_action, null)
                .setPositiveButton(R.string.general_ok_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing here because we override this button later to change the close behavior.
                        // However, because we override this to avoid having it auto-close the dialog,
                        // we have to define this OnClickListener here. Ugly.
                    }
                }).create();

        return mDialog;
    }


    @Override
    public void onStart() {
        super.onStart();

        // After super.onStart() the dialog is showing, so getButton below can return the real
        // button; the null check skips all wiring when no dialog exists.
        final AlertDialog d = (AlertDialog) getDialog();
        final VaultManager vaultManager = ((App) getActivity().getApplication()).vaultManager;
        if (d != null) {
            final EditText currentField = d.findViewById(R.id.current);
            final EditText newPwdField = d.findViewById(R.id.password);
            final EditText confirmationField = d.findViewById(R.id.password_confirmation);
            // A View.OnClickListener set directly on the button bypasses the AlertDialog handler
            // that closes the dialog after any click, so only the explicit dismiss() below closes
            // it.
            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String current = currentField.getText().toString();
                    String newPwd = newPwdField.getText().toString();
                    String validation = confirmationField.getText().toString();

                    // Every check runs, so all failing fields get their errors at once; a wrong
                    // current password plus a mismatched confirmation marks two fields.
                    boolean done = true;
                    if (!vaultManager.verifyPassword(current)) {
                        currentField.setError(getString(R.string.vault_invalid_password_message));
                        done = false;
                    }
                    // Emptiness is tested before matching, so an empty new password with an empty
                    // confirmation is rejected as empty rather than accepted as matching.
                    if (newPwd.length() == 0) {
                        newPwdField.setError(getString(R.string.vault_empty_password_error));
                        done = false;
                    } else if (!newPwd.equals(validation)) {
                        confirmationField.setError(getString(R.string.vault_passwords_do_not_match_error));
                        done = false;
                    }

                    if (done) {
                        // The dialog closes before the change is applied, so any exception from
                        // setNewPassword is only logged.
                        dismiss();
                        try {
                            vaultManager.setNewPassword(current, newPwd);
                        } catch (Exception e) {
                            // not reached: the current password was verified above
                            Timber.e(e);
                        }
                    }
                }
            });
        }
    }
}
