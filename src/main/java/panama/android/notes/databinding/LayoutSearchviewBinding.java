/*
 * Binds the layout_searchview layout, whose root is a CustomSearchView and has no child views
 * bound. Either inflate overload inflates the layout and passes it to bind, which throws on null
 * and casts the root, so getRoot returns the search view itself.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import panama.android.notes.R;
import panama.android.notes.customviews.CustomSearchView;

/**
 * The type Layout searchview binding.
 */
public final class LayoutSearchviewBinding implements ViewBinding {
  @NonNull
  private final CustomSearchView rootView;

  private LayoutSearchviewBinding(@NonNull CustomSearchView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public CustomSearchView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSearchviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSearchviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent by hand after inflation, so a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_searchview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSearchviewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is another view type.
    return new LayoutSearchviewBinding((CustomSearchView) rootView);
  }
}
