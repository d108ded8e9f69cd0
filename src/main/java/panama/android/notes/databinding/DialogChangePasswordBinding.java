/*
 * Looks up the password dialog's three text fields once: current, password and
 * passwordConfirmation. inflate builds R.layout.dialog_change_password and calls bind. bind
 * returns an instance only when all three ids are found and otherwise throws naming the missing
 * one. CreatePasswordDialog uses this binding, hides current and compares the other two.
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

/**
 * Typed references to the views of dialog_change_password.
 */
public final class DialogChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always looked up, even by CreatePasswordDialog, which hides it after binding; the layout must
   * still contain it or bind throws.
   */
  @NonNull
  public final EditText current;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText passwordConfirmation;

  private DialogChangePasswordBinding(@NonNull LinearLayout rootView, @NonNull EditText current,
      @NonNull EditText password, @NonNull EditText passwordConfirmation) {
    this.rootView = rootView;
    this.current = current;
    this.password = password;
    this.passwordConfirmation = passwordConfirmation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and not attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; attaching, if asked for, follows as a separate step.
    View root = inflater.inflate(R.layout.dialog_change_password, parent, false);
    // A true flag requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first absent id, which stays in id for the message below.
    missingId: {
      id = R.id.current;
      EditText current = ViewBindings.findChildViewById(rootView, id);
      if (current == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_confirmation;
      EditText passwordConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmation == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new DialogChangePasswordBinding((LinearLayout) rootView, current, password,
          passwordConfirmation);
    }
    // Example: if password_confirmation is absent, the first two lookups succeed and the message
    // names R.id.password_confirmation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
