/*
 * Wraps the item_listwidget_section layout, whose root is a single TextView. bind performs no
 * child lookups; it casts the root once and stores it both as rootView and as text. getRoot and
 * text therefore return the same view.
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

public final class ItemListwidgetSectionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView, so setting text here changes the view that getRoot returns.
   */
  @NonNull
  public final TextView text;

  private ItemListwidgetSectionBinding(@NonNull TextView rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListwidgetSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListwidgetSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_listwidget_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListwidgetSectionBinding bind(@NonNull View rootView) {
    // The casts below accept null without error, so this check is what keeps both fields non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here, before any binding is built.
    TextView text = (TextView) rootView;

    return new ItemListwidgetSectionBinding((TextView) rootView, text);
  }
}
