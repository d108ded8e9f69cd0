/*
 * Binds the item_sortorderpicker layout, a single TextView root with no child views. Both inflate
 * overloads finish in bind, which rejects a null root and casts it to TextView, so getRoot returns
 * exactly the inflated view.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import panama.android.notes.R;

/**
 * The type Item sortorderpicker binding.
 */
public final class ItemSortorderpickerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSortorderpickerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSortorderpickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSortorderpickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with false and added by hand afterwards, so a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_sortorderpicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSortorderpickerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A layout root other than a TextView makes this cast throw ClassCastException.
    return new ItemSortorderpickerBinding((TextView) rootView);
  }
}
