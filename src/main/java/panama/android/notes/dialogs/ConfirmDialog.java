/*
 * Shows a cancelable OK/Cancel alert whose title and message come from string resources or from
 * given text, and reports the user's choice to a Listener. A factory copies its arguments straight
 * into fields, and onCreateDialog turns them into an AlertDialog. The button handlers and onCancel
 * send the outcome to the listener, each checking for a null listener first. OK calls onConfirmed,
 * while the Cancel button and a cancel such as the back key both call onCancelled.
 */
package panama.android.notes.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import panama.android.notes.R;

/**
 * Dialog to confirm an action.
 */
public class ConfirmDialog extends DialogFragment {
    /**
     * Text title and message; a non-zero mTitleResId or mMessageResId overrides them.
     */
    private CharSequence mTitle;
    private CharSequence mMessage;
    private int mIconResId;
    private int mTitleResId;
    private int mMessageResId;

    private Listener mListener;

    /**
     * Variant without an icon, so mIconResId stays 0.
     */
    public static ConfirmDialog newInstance(int titleResId, int messageResId,
            Listener listener) {
        ConfirmDialog frag = new ConfirmDialog();
        frag.mTitleResId = titleResId;
        frag.mMessageResId = messageResId;
        frag.mListener = listener;
        return frag;
    }

    public static ConfirmDialog newInstance(int iconResId, int titleResId, int messageResId,
            Listener listener) {
        ConfirmDialog frag = new ConfirmDialog();
        frag.mIconResId = iconResId;
        frag.mTitleResId = titleResId;
        frag.mMessageResId = messageResId;
        frag.mListener = listener;
        return frag;
    }

    public static ConfirmDialog newInstance(CharSequence title, CharSequence message,
            Listener listener) {
        ConfirmDialog frag = new ConfirmDialog();
        frag.mTitle = title;
        frag.mMessage = message;
        frag.mListener = listener;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Called even when mIconResId is 0, as with the two factories that take no icon.
        builder.setIcon(mIconResId);
        builder.setCancelable(true);

        if (mTitle != null) {
            builder.setTitle(mTitle);
        }
        // Checked after the text, so when both are set the resource id wins: a title "Delete" plus
        // a non-zero id shows the resource string.
        if (mTitleResId != 0) {
            builder.setTitle(mTitleResId);
        }
        if (mMessage != null) {
            builder.setMessage(mMessage);
        }
        if (mMessageResId != 0) {
            builder.setMessage(mMessageResId);
        }

        builder.setPositiveButton(R.string.general_ok_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismiss first, then report; with a null listener the button only closes the
                // dialog.
                dismiss();
                if (mListener != null) {
                    mListener.onConfirmed();
                }
            }
        }).setNegativeButton(R.string.general_cancel_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancelled();
                }
            }
        });

        return builder.create();
    }

    /**
     * Runs only when the dialog is cancelled, which setCancelable(true) allows. The Cancel button
     * calls dismiss() and reports onCancelled itself, so it does not come through here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancelled();
        }
    }

    /**
     * Listener for confirming or cancelling this dialog.
     */
    public interface Listener {
        public void onConfirmed();

        public void onCancelled();
    }
}
