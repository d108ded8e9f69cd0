/*
 * Asks the user to confirm deleting several entries at once. The entry ids arrive as a string
 * array in the arguments. The delete button passes them to the host's deleteEntries, and cancel
 * only dismisses. The host must be an OverviewActivity.
 */
package panama.android.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDeleteMultipleNotesDialogFragment extends DialogFragment {

    static public ConfirmDeleteMultipleNotesDialogFragment newInstance(String[] entryIds) {
        ConfirmDeleteMultipleNotesDialogFragment frag = new ConfirmDeleteMultipleNotesDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("entryIds", entryIds);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once while building the dialog and kept final so the delete listener can capture
        // it.
        final String[] entryIdsDelete = getArguments().getStringArray("entryIds");

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_dialog_delete_multiple_pages_confirm)
                .setMessage(R.string.msg_dialog_delete_multiple_pages_confirm)
                .setPositiveButton(R.string.general_delete_action, new DialogInterface.OnClickListener() {
                    // AlertDialog closes itself after a button's onClick, so no dismiss is needed
                    // here.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((OverviewActivity) getActivity()).deleteEntries(entryIdsDelete);
                    }
                })
                .setNegativeButton(R.string.general_cancel_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                }).create();
    }
}
