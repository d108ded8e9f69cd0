/*
 * Binds a layout whose root is itself the ListView, so there are no children to look up. listview
 * and the root are the same object, and bind fails only on a null root or a root of the wrong
 * type.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import panama.android.notes.R;

/**
 * Binding for a layout whose only view is its ListView root, so listview is the root itself.
 */
public final class DialogListPickerBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView listview;

  /**
   * Both parameters receive the same object from bind.
   */
  private DialogListPickerBinding(@NonNull ListView rootView, @NonNull ListView listview) {
    this.rootView = rootView;
    this.listview = listview;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and not attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_list_picker, parent, false);
    // A true flag requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListPickerBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path, so a null root is the only input rejected
    // explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a ListView.
    ListView listview = (ListView) rootView;

    return new DialogListPickerBinding((ListView) rootView, listview);
  }
}
