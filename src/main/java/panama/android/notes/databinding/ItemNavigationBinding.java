/*
 * Gives typed access to the views of the item_navigation layout. inflate builds the tree and bind
 * resolves icon, manage, row, separator and title beneath the root. bind fails with a
 * NullPointerException naming the first of those ids it cannot find. The root LinearLayout is
 * stored twice, as rootView and item, so getRoot and item are the same view.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

public final class ItemNavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Same object as rootView; it is not searched for among the children.
   */
  @NonNull
  public final LinearLayout item;

  @NonNull
  public final Button manage;

  @NonNull
  public final LinearLayout row;

  /**
   * Declared as plain View, so bind accepts a view of any class carrying the separator id.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView title;

  private ItemNavigationBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull LinearLayout item, @NonNull Button manage, @NonNull LinearLayout row,
      @NonNull View separator, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.item = item;
    this.manage = manage;
    this.row = row;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the root is added here rather than by the inflater, so parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.item_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNavigationBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return to the throw below, with id still set to the lookup that came
    // back null.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root is cast between the icon and manage lookups, so a non-LinearLayout root fails
      // with ClassCastException once icon has been found.
      LinearLayout item = (LinearLayout) rootView;

      id = R.id.manage;
      Button manage = ViewBindings.findChildViewById(rootView, id);
      if (manage == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemNavigationBinding((LinearLayout) rootView, icon, item, manage, row, separator,
          title);
    }
    // For example, a tree with every view except row arrives here with id equal to R.id.row, and
    // the exception message shows its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
