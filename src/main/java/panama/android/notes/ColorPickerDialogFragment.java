/*
 * Lets the user pick a category color for one entry from eight swatches. The entry travels
 * serialized in the arguments. onCreateView marks the swatch whose tag number equals the entry's
 * categoryNum. onClick reads the tapped swatch's tag number, turns it into a category through the
 * host's categoryRepository, hands it to the host's OverviewViewModel and closes the dialog. The
 * host must be a BaseNotesActivity whose view model is an OverviewViewModel.
 */
package panama.android.notes;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;

import panama.android.notes.model.Entry;

/**
 * Shows eight color swatches and marks the entry's current color. Picking one sets the entry to the
 * category of that number through the host's OverviewViewModel and closes the dialog.
 */
public class ColorPickerDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = ColorPickerDialogFragment.class.getSimpleName();

    /**
     * Each swatch's tag must hold its number as text, because both onCreateView and onClick parse
     * it with Integer.parseInt; a non-numeric tag throws NumberFormatException.
     */
    private static final int[] SWATCH_IDS = {R.id.cb_color_0,
            R.id.cb_color_1, R.id.cb_color_2, R.id.cb_color_3,
            R.id.cb_color_4, R.id.cb_color_5, R.id.cb_color_6, R.id.cb_color_7};

    static public ColorPickerDialogFragment newInstance(Entry entry) {
        ColorPickerDialogFragment frag = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("entry", entry);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Entry entry = (Entry) getArguments().getSerializable("entry");

        View view = inflater.inflate(R.layout.dialog_colorpicker, container);
        // getDialog() is already set here because the dialog is created before the view.
        getDialog().setTitle(R.string.notes_select_category_dialog_title);

        for (int id : SWATCH_IDS) {
            ImageView iv = view.findViewById(id);
            iv.setOnClickListener(this);
            int viewColorNum = Integer.parseInt(iv.getTag().toString());
            // Only the swatch whose tag equals entry.categoryNum gets the checked marker. If none
            // match, all are shown unchecked.
            if (viewColorNum == entry.categoryNum) {
                iv.setImageResource(R.drawable.ic_colormarker_checked);
            } else {
                iv.setImageResource(R.drawable.ic_colormarker_unchecked);
            }
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setCancelable(true);
        return d;
    }

    @Override
    public void onClick(View v) {
        Entry entry = (Entry) getArguments().getSerializable("entry");
        // A tag of "3" gives category number 3, which getCategoryOrDefault resolves below.
        int viewColorNum = Integer.parseInt(v.getTag().toString());
        BaseNotesActivity activity = (BaseNotesActivity) getActivity();
        ((OverviewViewModel) activity.getViewModel()).setCategory(Collections.singletonList(entry), activity.categoryRepository.getCategoryOrDefault(viewColorNum));
        getDialog().dismiss();
    }

}
