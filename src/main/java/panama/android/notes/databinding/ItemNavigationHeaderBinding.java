/*
 * Wraps the item_navigation_header layout, whose root is a LinearLayout with no required children.
 * bind casts the root and stores it as both rootView and item. getRoot and item therefore return
 * the same view.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import panama.android.notes.R;

public final class ItemNavigationHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, assigned from the root in bind.
   */
  @NonNull
  public final LinearLayout item;

  private ItemNavigationHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout item) {
    this.rootView = rootView;
    this.item = item;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNavigationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNavigationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_navigation_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNavigationHeaderBinding bind(@NonNull View rootView) {
    // No lookups follow that would touch rootView, and casting null succeeds, so this check is the
    // only thing that rejects a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a LinearLayout fails here with ClassCastException.
    LinearLayout item = (LinearLayout) rootView;

    return new ItemNavigationHeaderBinding((LinearLayout) rootView, item);
  }
}
