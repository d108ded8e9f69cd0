/*
 * Binds the layout_attachments_more layout, made of one TextView root with no children to look up.
 * The inflate overloads inflate that layout and hand the root to bind, which throws on null and
 * casts it, so getRoot returns the inflated view.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import panama.android.notes.R;

/**
 * The type Layout attachments more binding.
 */
public final class LayoutAttachmentsMoreBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private LayoutAttachmentsMoreBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAttachmentsMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAttachmentsMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is attached by hand only when asked, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_attachments_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAttachmentsMoreBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for a root that is not a TextView.
    return new LayoutAttachmentsMoreBinding((TextView) rootView);
  }
}
