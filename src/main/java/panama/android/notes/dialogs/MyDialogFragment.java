/*
 * A dialog fragment whose show does nothing once the host's state has been saved.
 * onSaveInstanceState sets the flag and onStart clears it.
 */
package panama.android.notes.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class MyDialogFragment extends DialogFragment {
	/**
	 * True from onSaveInstanceState until the next onStart.
	 */
	private boolean mIsAfterOnSaveInstanceState;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		mIsAfterOnSaveInstanceState = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		mIsAfterOnSaveInstanceState = false;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// showing after state was saved would throw
		if (mIsAfterOnSaveInstanceState) {
			return;
		}

		super.show(manager, tag);
	}
}
