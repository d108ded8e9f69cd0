/*
 * Binds the item_singlewidget_section layout: a LinearLayout root holding two image views, four
 * text views and a RelativeLayout, each found by id. Either inflate overload passes the inflated
 * root to bind. Bind looks the children up in a fixed order and builds the binding only when all
 * are present; otherwise it throws with the name of the first absent id.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

/**
 * The type Item singlewidget section binding.
 */
public final class ItemSinglewidgetSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView attachmentContainer;

  @NonNull
  public final ImageView cb;

  @NonNull
  public final TextView footer;

  /**
   * Holds the root LinearLayout itself, so it always equals getRoot() and needs no id lookup.
   */
  @NonNull
  public final LinearLayout item;

  @NonNull
  public final TextView layoutHelper;

  @NonNull
  public final RelativeLayout section;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  private ItemSinglewidgetSectionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView attachmentContainer, @NonNull ImageView cb, @NonNull TextView footer,
      @NonNull LinearLayout item, @NonNull TextView layoutHelper, @NonNull RelativeLayout section,
      @NonNull TextView text, @NonNull TextView title) {
    this.rootView = rootView;
    this.attachmentContainer = attachmentContainer;
    this.cb = cb;
    this.footer = footer;
    this.item = item;
    this.layoutHelper = layoutHelper;
    this.section = section;
    this.text = text;
    this.title = title;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSinglewidgetSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSinglewidgetSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent gives layout parameters only. It is added
    // by hand afterwards, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.item_singlewidget_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSinglewidgetSectionBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // The order of these checks decides which id the error names: with cb and title both absent,
      // cb is reported because its check runs first.
      id = R.id.attachment_container;
      // findChildViewById searches the root's descendants, not the root, so an id set only on the
      // root would not be found.
      ImageView attachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentContainer == null) {
        break missingId;
      }

      id = R.id.cb;
      ImageView cb = ViewBindings.findChildViewById(rootView, id);
      if (cb == null) {
        break missingId;
      }

      id = R.id.footer;
      TextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The root is reused as item by cast rather than by lookup, so this step can never break out
      // of the block.
      LinearLayout item = (LinearLayout) rootView;

      id = R.id.layout_helper;
      TextView layoutHelper = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelper == null) {
        break missingId;
      }

      id = R.id.section;
      RelativeLayout section = ViewBindings.findChildViewById(rootView, id);
      if (section == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemSinglewidgetSectionBinding((LinearLayout) rootView, attachmentContainer, cb,
          footer, item, layoutHelper, section, text, title);
    }
    // getResourceName turns the int id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
