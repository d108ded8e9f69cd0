/*
 * Looks up the unlock dialog's single password field once. inflate builds R.layout.dialog_unlock
 * and calls bind, which returns an instance or throws if the field is absent. UnlockDialog reads
 * this field's text and marks errors on it.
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
 * Typed references to the views of dialog_unlock.
 */
public final class DialogUnlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * UnlockDialog reads this field for the vault password and sets its error after a failed unlock.
   */
  @NonNull
  public final EditText password;

  private DialogUnlockBinding(@NonNull LinearLayout rootView, @NonNull EditText password) {
    this.rootView = rootView;
    this.password = password;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and not attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_unlock, parent, false);
    // A true flag requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnlockBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, id can only hold R.id.password when the block breaks.
    missingId: {
      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or it throws ClassCastException.
      return new DialogUnlockBinding((LinearLayout) rootView, password);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
