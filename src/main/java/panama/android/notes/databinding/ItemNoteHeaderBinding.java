/*
 * Gives typed access to the views of the item_note_header layout. inflate builds the tree and bind
 * resolves two children, attachment_container and then title. A missing child makes bind throw a
 * NullPointerException naming its id. The root LinearLayout is exposed only through getRoot.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;
import panama.android.notes.customviews.HorizontalAttachmentLayout;

public final class ItemNoteHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalAttachmentLayout attachmentContainer;

  @NonNull
  public final EditText title;

  private ItemNoteHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull HorizontalAttachmentLayout attachmentContainer, @NonNull EditText title) {
    this.rootView = rootView;
    this.attachmentContainer = attachmentContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since the root is added by addView here,
    // not by the inflater.
    View root = inflater.inflate(R.layout.item_note_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.attachment_container;
      // The lookup result is cast to the declared type, so a view with this id that is not a
      // HorizontalAttachmentLayout throws ClassCastException instead of taking the break.
      HorizontalAttachmentLayout attachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentContainer == null) {
        break missingId;
      }

      id = R.id.title;
      // title is looked up only after attachment_container is found, so when both are missing the
      // message names attachment_container.
      EditText title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only when both children were found; a root that is not a LinearLayout
      // then fails with ClassCastException.
      return new ItemNoteHeaderBinding((LinearLayout) rootView, attachmentContainer, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
