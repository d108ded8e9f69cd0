/*
 * Gives typed access to the views of the item_note_section layout. inflate builds the tree and
 * bind resolves five children by id: bt_remove, checkbox, edit_text, handle and layout_helper. Any
 * absent child stops bind with a NullPointerException naming the first missing id. The root is a
 * ConstraintLayout, reachable only through getRoot, since no field holds it besides rootView.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;
import panama.android.notes.customviews.SectionEditText;

public final class ItemNoteSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btRemove;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final SectionEditText editText;

  @NonNull
  public final ImageView handle;

  @NonNull
  public final TextView layoutHelper;

  private ItemNoteSectionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btRemove,
      @NonNull CheckBox checkbox, @NonNull SectionEditText editText, @NonNull ImageView handle,
      @NonNull TextView layoutHelper) {
    this.rootView = rootView;
    this.btRemove = btRemove;
    this.checkbox = checkbox;
    this.editText = editText;
    this.handle = handle;
    this.layoutHelper = layoutHelper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent being true needs a non-null parent, because the root is added by addView here
    // and not by the inflater.
    View root = inflater.inflate(R.layout.item_note_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteSectionBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id before searching, so a break leaves the failing id for the throw
    // after the block.
    missingId: {
      id = R.id.bt_remove;
      ImageView btRemove = ViewBindings.findChildViewById(rootView, id);
      if (btRemove == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.edit_text;
      // The result is cast to the custom SectionEditText type, so an edit_text view of another
      // class fails with ClassCastException rather than with the missing-id exception.
      SectionEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.handle;
      ImageView handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.layout_helper;
      TextView layoutHelper = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelper == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views. The root is cast only here, so a root
      // that is not a ConstraintLayout fails after every child was found.
      return new ItemNoteSectionBinding((ConstraintLayout) rootView, btRemove, checkbox, editText,
          handle, layoutHelper);
    }
    // For example, a tree lacking layout_helper gets past the first four lookups, arrives with id
    // equal to R.id.layout_helper, and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
