/*
 * Gives typed access to the views of the item_overview layout, whose root is a MaterialCardView.
 * inflate builds the tree and bind resolves footer, image, note, sectionlist, text and title
 * beneath the root. bind throws a NullPointerException naming the first id it cannot find. The
 * root is stored both as rootView and as item, so getRoot and item return the same card.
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

import com.google.android.material.card.MaterialCardView;

import panama.android.notes.R;
import panama.android.notes.customviews.EllipsizingLinkTextView;

public final class ItemOverviewBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView footer;

  @NonNull
  public final ImageView image;

  /**
   * Same object as rootView; bind assigns the cast root here, not a looked-up child.
   */
  @NonNull
  public final MaterialCardView item;

  @NonNull
  public final LinearLayout note;

  @NonNull
  public final LinearLayout sectionlist;

  @NonNull
  public final EllipsizingLinkTextView text;

  @NonNull
  public final TextView title;

  private ItemOverviewBinding(@NonNull MaterialCardView rootView, @NonNull TextView footer,
      @NonNull ImageView image, @NonNull MaterialCardView item, @NonNull LinearLayout note,
      @NonNull LinearLayout sectionlist, @NonNull EllipsizingLinkTextView text,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.footer = footer;
    this.image = image;
    this.item = item;
    this.note = note;
    this.sectionlist = sectionlist;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with attachToParent true the root is added by addView, so
    // parent must be non-null then.
    View root = inflater.inflate(R.layout.item_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOverviewBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names the first view that came back
    // null.
    missingId: {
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

      // The root is cast between the image and note lookups, so a root that is not a
      // MaterialCardView fails with ClassCastException once footer and image were found.
      MaterialCardView item = (MaterialCardView) rootView;

      id = R.id.note;
      LinearLayout note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.sectionlist;
      LinearLayout sectionlist = ViewBindings.findChildViewById(rootView, id);
      if (sectionlist == null) {
        break missingId;
      }

      id = R.id.text;
      // Cast to the custom EllipsizingLinkTextView type, so a text view of another class throws
      // ClassCastException here instead of taking the break.
      EllipsizingLinkTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemOverviewBinding((MaterialCardView) rootView, footer, image, item, note,
          sectionlist, text, title);
    }
    // Reached only by a break. The id is converted to its resource name, e.g. R.id.sectionlist for
    // a tree without that view, and the name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
