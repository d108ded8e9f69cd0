/*
 * Gives typed access to the views of the item_note_footer layout. inflate builds the tree and bind
 * resolves six children under the root: bt_reminder, bt_remove_reminder, bt_set_reminder,
 * modified_at, reminder_container and reminder_wrapper. If any is absent, bind throws a
 * NullPointerException naming the first missing id. None of the fields is the root itself, so the
 * root LinearLayout is reachable only through getRoot.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

public final class ItemNoteFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btReminder;

  @NonNull
  public final ImageView btRemoveReminder;

  @NonNull
  public final TextView btSetReminder;

  @NonNull
  public final TextView modifiedAt;

  @NonNull
  public final LinearLayout reminderContainer;

  /**
   * Typed FrameLayout, so a view with the reminder_wrapper id of an unrelated class fails at
   * lookup with ClassCastException, not with the missing-id exception.
   */
  @NonNull
  public final FrameLayout reminderWrapper;

  private ItemNoteFooterBinding(@NonNull LinearLayout rootView, @NonNull TextView btReminder,
      @NonNull ImageView btRemoveReminder, @NonNull TextView btSetReminder,
      @NonNull TextView modifiedAt, @NonNull LinearLayout reminderContainer,
      @NonNull FrameLayout reminderWrapper) {
    this.rootView = rootView;
    this.btReminder = btReminder;
    this.btRemoveReminder = btRemoveReminder;
    this.btSetReminder = btSetReminder;
    this.modifiedAt = modifiedAt;
    this.reminderContainer = reminderContainer;
    this.reminderWrapper = reminderWrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout parameters; attaching is done by
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_note_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteFooterBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, so a break carries the id of the child that returned null
    // to the throw below.
    missingId: {
      id = R.id.bt_reminder;
      TextView btReminder = ViewBindings.findChildViewById(rootView, id);
      if (btReminder == null) {
        break missingId;
      }

      id = R.id.bt_remove_reminder;
      ImageView btRemoveReminder = ViewBindings.findChildViewById(rootView, id);
      if (btRemoveReminder == null) {
        break missingId;
      }

      id = R.id.bt_set_reminder;
      TextView btSetReminder = ViewBindings.findChildViewById(rootView, id);
      if (btSetReminder == null) {
        break missingId;
      }

      id = R.id.modified_at;
      TextView modifiedAt = ViewBindings.findChildViewById(rootView, id);
      if (modifiedAt == null) {
        break missingId;
      }

      id = R.id.reminder_container;
      LinearLayout reminderContainer = ViewBindings.findChildViewById(rootView, id);
      if (reminderContainer == null) {
        break missingId;
      }

      id = R.id.reminder_wrapper;
      FrameLayout reminderWrapper = ViewBindings.findChildViewById(rootView, id);
      if (reminderWrapper == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a LinearLayout fails with
      // ClassCastException after all six children were found.
      return new ItemNoteFooterBinding((LinearLayout) rootView, btReminder, btRemoveReminder,
          btSetReminder, modifiedAt, reminderContainer, reminderWrapper);
    }
    // The id becomes its resource name so the message identifies the missing view, e.g.
    // R.id.modified_at when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
