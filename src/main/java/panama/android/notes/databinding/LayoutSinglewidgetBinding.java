/*
 * Binds the layout_singlewidget layout, a LinearLayout root that holds a hint TextView and a
 * ListView of sections. Both inflate overloads pass the inflated root to bind. Bind reuses the
 * root as the background field and looks up the two children by id, throwing with the first
 * missing id's name if either is absent.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

/**
 * The type Layout singlewidget binding.
 */
public final class LayoutSinglewidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always the same object as the root, since bind takes it by cast rather than by id.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final TextView noShowHint;

  @NonNull
  public final ListView sectionlist;

  private LayoutSinglewidgetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout background, @NonNull TextView noShowHint,
      @NonNull ListView sectionlist) {
    this.rootView = rootView;
    this.background = background;
    this.noShowHint = noShowHint;
    this.sectionlist = sectionlist;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSinglewidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSinglewidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with false and added by hand afterwards, so a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.layout_singlewidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSinglewidgetBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // This cast cannot break out of the block, so only no_show_hint and sectionlist can be
      // reported as missing. When both are absent, no_show_hint is named.
      LinearLayout background = (LinearLayout) rootView;

      id = R.id.no_show_hint;
      TextView noShowHint = ViewBindings.findChildViewById(rootView, id);
      if (noShowHint == null) {
        break missingId;
      }

      id = R.id.sectionlist;
      ListView sectionlist = ViewBindings.findChildViewById(rootView, id);
      if (sectionlist == null) {
        break missingId;
      }

      return new LayoutSinglewidgetBinding((LinearLayout) rootView, background, noShowHint,
          sectionlist);
    }
    // getResourceName gives the id's package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
