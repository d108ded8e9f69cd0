/*
 * Looks up the reminder dialog's three labels once: date, time and repeatMode. inflate builds
 * R.layout.dialog_reminder and calls bind. bind finds each label by id in order and either returns
 * an instance with all three set or throws naming the first absent id.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

/**
 * Typed references to the reminder dialog: the date, time and repeat-mode labels.
 */
public final class DialogReminderBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a LinearLayout, the type bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView repeatMode;

  @NonNull
  public final TextView time;

  private DialogReminderBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView repeatMode, @NonNull TextView time) {
    this.rootView = rootView;
    this.date = date;
    this.repeatMode = repeatMode;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReminderBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and not attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind works on a standalone root; any attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.dialog_reminder, parent, false);
    // A true flag requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReminderBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still holding that view's id; the lookups after it are
    // skipped.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.repeat_mode;
      TextView repeatMode = ViewBindings.findChildViewById(rootView, id);
      if (repeatMode == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or it throws ClassCastException.
      return new DialogReminderBinding((LinearLayout) rootView, date, repeatMode, time);
    }
    // Example: if repeat_mode is missing, date is found first and the message then names
    // R.id.repeat_mode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
