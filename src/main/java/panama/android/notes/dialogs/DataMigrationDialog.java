/*
 * A password prompt that unlocks the vault. onCreateDialog builds the alert. onStart then rewires
 * the OK button and the keyboard Done action so a wrong password keeps the dialog open with an
 * error. Only a verified password closes it and reaches the listener. Cancel, back or an outside
 * touch report a plain cancel. The forgot-password button reports a cancel that asks for a
 * password change.
 */
package panama.android.notes.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import javax.inject.Inject;

import panama.android.notes.App;
import panama.android.notes.R;
import panama.android.notes.support.UIUtils;
import panama.android.notes.support.VaultManager;

public class DataMigrationDialog extends DialogFragment {

	@Inject
	VaultManager mVaultManager;
	
	public DataMigrationDialog() {
		// Fills mVaultManager straight from the App instance instead of through a component. It is
		// ready before any lifecycle callback.
		DataMigrationDialog_MembersInjector.injectMVaultManager(this, () -> ((App) App.Companion.getAppContext()).vaultManager);
	}

	public interface Listener {
		void onUnlockVault(String password);
		void onUnlockVaultCancelled(boolean changepassword);
	}

	/**
	 * Set only by newInstance; it may be null, so each callback checks it first.
	 */
	private Listener mListener;

	public static DataMigrationDialog newInstance(Listener listener) {
		DataMigrationDialog dialog = new DataMigrationDialog();
		dialog.mListener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_unlock, null);

		TextView password = view.findViewById(R.id.password);
		password.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

		// The positive button gets an empty listener here; its real handling is attached in
		// onStart, once the button exists.
		return new AlertDialog.Builder(getActivity())
				.setCancelable(true)
				.setTitle(R.string.vault_unlock_dialog_title)
				.setView(view)
				.setNegativeButton(R.string.general_cancel_action, (dialog, whichButton) -> {
					if (mListener != null)
						mListener.onUnlockVaultCancelled(false);
				})
				.setNeutralButton(R.string.vault_forgot_password_action, (dialog, whichButton) -> {
					if (mListener != null)
						mListener.onUnlockVaultCancelled(true);
				})
				.setPositiveButton(R.string.general_ok_action, (dialog, whichButton) -> {
				})
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		final AlertDialog dialog = (AlertDialog)getDialog();
		if (dialog != null) {
			// The password field comes from the dialog_unlock layout passed to setView.
			final EditText passwordView = dialog.findViewById(R.id.password);

			// replaces the default listener so the dialog stays open on a wrong password
			final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(v -> {
				String password = passwordView.getText().toString();

				// On failure the field shows an error and the dialog stays open for another try.
				if (!mVaultManager.verifyPassword(password)) {
					passwordView.setError(getString(R.string.vault_invalid_password_message));
				} else {
					UIUtils.INSTANCE.hideKeyboard(getActivity(), passwordView);

					// Dismissed before notifying, so the listener acts with the prompt already
					// gone.
					dismiss();
					if (mListener != null)
						mListener.onUnlockVault(password);
				}
			});

			// Pressing Done on the keyboard runs the same check as tapping OK.
			passwordView.setOnEditorActionListener((v, actionId, event) -> {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					positiveButton.performClick();
					return true;
				}
				return false;
			});
		}

		// Keeps the soft keyboard shown when the dialog window appears.
		if (dialog != null)
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Reached on back or outside touch, because setCancelable(true) is set. It is reported as
		// a cancel without a password change.
		super.onCancel(dialog);

		if (mListener != null)
			mListener.onUnlockVaultCancelled(false);
	}
}
