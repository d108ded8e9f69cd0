/*
 * Holds typed references to the views of the item_category_settings layout, so callers reach them
 * without repeated lookups. Both inflate overloads build the view tree and pass its root to bind.
 * bind looks up each required child by resource id. It either returns a binding with every field
 * set or throws, naming the first id it could not find. The root LinearLayout is exposed both
 * through getRoot and through the item field, so the two refer to the same object.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

public final class ItemCategorySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btDelete;

  @NonNull
  public final ImageView handle;

  /**
   * Same object as rootView, because bind casts the root itself instead of searching for a child.
   */
  @NonNull
  public final LinearLayout item;

  @NonNull
  public final TextView lblDefault;

  @NonNull
  public final TextView title;

  private ItemCategorySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView btDelete,
      @NonNull ImageView handle, @NonNull LinearLayout item, @NonNull TextView lblDefault,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btDelete = btDelete;
    this.handle = handle;
    this.item = item;
    this.lblDefault = lblDefault;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategorySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without parent-derived layout parameters and
    // is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategorySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach. When attachToParent is true the root is added here
    // instead, so parent must then be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_category_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategorySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id holding the missing view's
    // id. Lookups run in the written order, so only the first missing one is reported.
    missingId: {
      id = R.id.bt_delete;
      ImageView btDelete = ViewBindings.findChildViewById(rootView, id);
      if (btDelete == null) {
        break missingId;
      }

      id = R.id.handle;
      ImageView handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a LinearLayout fails here with
      // ClassCastException, after bt_delete and handle were already found.
      LinearLayout item = (LinearLayout) rootView;

      id = R.id.lbl_default;
      TextView lblDefault = ViewBindings.findChildViewById(rootView, id);
      if (lblDefault == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemCategorySettingsBinding((LinearLayout) rootView, btDelete, handle, item,
          lblDefault, title);
    }
    // Reached only through a break. For example, a tree lacking the title view arrives with id
    // equal to R.id.title, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
