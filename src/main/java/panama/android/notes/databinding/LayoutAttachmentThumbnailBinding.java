/*
 * Binds the layout_attachment_thumbnail layout, a lone ImageView root that is exposed twice:
 * through getRoot and through the image field. Both inflate overloads end in bind, which rejects
 * null and fills both from the same view.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import panama.android.notes.R;

/**
 * The type Layout attachment thumbnail binding.
 */
public final class LayoutAttachmentThumbnailBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Refers to the same ImageView as rootView. The root carries this role, so no child lookup takes
   * place.
   */
  @NonNull
  public final ImageView image;

  private LayoutAttachmentThumbnailBinding(@NonNull ImageView rootView, @NonNull ImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @NonNull
  @Override
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAttachmentThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAttachmentThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent only after inflation, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_attachment_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAttachmentThumbnailBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting fails with ClassCastException when the root is not an ImageView.
    ImageView image = (ImageView) rootView;

    return new LayoutAttachmentThumbnailBinding((ImageView) rootView, image);
  }
}
