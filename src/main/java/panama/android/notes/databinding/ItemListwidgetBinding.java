/*
 * Gives typed access to the views of the item_listwidget layout. inflate creates the tree and
 * hands its root to bind. bind checks for six children by id, in the order background, footer,
 * image, sectionlist, text, title. It stops at the first absent one with a NullPointerException
 * that names it. The root LinearLayout doubles as listItem, so getRoot and listItem return the
 * same view.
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

public final class ItemListwidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout background;

  @NonNull
  public final TextView footer;

  @NonNull
  public final ImageView image;

  /**
   * Same object as rootView; bind stores the root itself here instead of a looked-up child.
   */
  @NonNull
  public final LinearLayout listItem;

  @NonNull
  public final LinearLayout sectionlist;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  private ItemListwidgetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
      @NonNull TextView footer, @NonNull ImageView image, @NonNull LinearLayout listItem,
      @NonNull LinearLayout sectionlist, @NonNull TextView text, @NonNull TextView title) {
    this.rootView = rootView;
    this.background = background;
    this.footer = footer;
    this.image = image;
    this.listItem = listItem;
    this.sectionlist = sectionlist;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListwidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListwidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so a true attachToParent with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_listwidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListwidgetBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so when a break leaves the block it names exactly the
    // lookup that returned null.
    missingId: {
      id = R.id.background;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.footer;
      TextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The cast sits between the image and sectionlist lookups. A root that is not a LinearLayout
      // throws ClassCastException only after background, footer and image were found.
      LinearLayout listItem = (LinearLayout) rootView;

      id = R.id.sectionlist;
      LinearLayout sectionlist = ViewBindings.findChildViewById(rootView, id);
      if (sectionlist == null) {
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

      // Reached only when all six lookups returned views, so every public field of the result is
      // non-null.
      return new ItemListwidgetBinding((LinearLayout) rootView, background, footer, image, listItem,
          sectionlist, text, title);
    }
    // Turns the numeric id into its resource name, so the exception message identifies which
    // layout entry is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
