/*
 * Wraps the item_listwidget_configuration layout, whose root is one TextView. inflate creates it
 * and bind casts it, with no child lookups, so getRoot is the only view this binding exposes.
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

public final class ItemListwidgetConfigurationBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemListwidgetConfigurationBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListwidgetConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListwidgetConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_listwidget_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListwidgetConfigurationBinding bind(@NonNull View rootView) {
    // Needed because casting null does not fail in Java; without it a null root would silently
    // yield a binding holding null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TextView fails here with ClassCastException.
    return new ItemListwidgetConfigurationBinding((TextView) rootView);
  }
}
