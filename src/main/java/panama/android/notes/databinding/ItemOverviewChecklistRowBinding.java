/*
 * Binds the item_overview_checklist_row layout, whose root is one EllipsizingLinkTextView with no
 * children to look up. Both inflate overloads end in bind, which rejects null and casts the root;
 * the one-argument form inflates with no parent.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import panama.android.notes.R;
import panama.android.notes.customviews.EllipsizingLinkTextView;

/**
 * The type Item overview checklist row binding.
 */
public final class ItemOverviewChecklistRowBinding implements ViewBinding {
  @NonNull
  private final EllipsizingLinkTextView rootView;

  private ItemOverviewChecklistRowBinding(@NonNull EllipsizingLinkTextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public EllipsizingLinkTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOverviewChecklistRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOverviewChecklistRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets parent supply only layout parameters. Attaching is done by hand
    // below, so a true attachToParent needs a non-null parent or addView fails.
    View root = inflater.inflate(R.layout.item_overview_checklist_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOverviewChecklistRowBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type makes this cast throw ClassCastException.
    return new ItemOverviewChecklistRowBinding((EllipsizingLinkTextView) rootView);
  }
}
