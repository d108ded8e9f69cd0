/*
 * Looks up the views of one backup row once: the title and info labels and a delete button.
 * inflate builds R.layout.item_backup and calls bind. bind finds each view by id in order and
 * either returns a complete instance or throws naming the first id it cannot find.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

/**
 * Typed references to the views of item_backup.
 */
public final class ItemBackupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by id like the labels; bind only checks that it exists and does not attach a click
   * listener.
   */
  @NonNull
  public final Button btDelete;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView title;

  private ItemBackupBinding(@NonNull LinearLayout rootView, @NonNull Button btDelete,
      @NonNull TextView info, @NonNull TextView title) {
    this.rootView = rootView;
    this.btDelete = btDelete;
    this.info = info;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and not attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false gives the row layout params from that parent
    // without adding it, the form needed when a container adds the row itself.
    View root = inflater.inflate(R.layout.item_backup, parent, false);
    // A true flag requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBackupBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still holding that view's id; nothing after it is looked
    // up.
    missingId: {
      id = R.id.bt_delete;
      Button btDelete = ViewBindings.findChildViewById(rootView, id);
      if (btDelete == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or it throws ClassCastException.
      return new ItemBackupBinding((LinearLayout) rootView, btDelete, info, title);
    }
    // Example: if info is missing, btDelete is found first and the message then names R.id.info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
