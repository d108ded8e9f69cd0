/*
 * Binds the layout_listwidget layout: a LinearLayout root with a header LinearLayout, two
 * ImageViews, a ListView and two TextViews, all found by id. The inflate overloads inflate the
 * layout and pass the root to bind. Bind checks the six ids in order and either builds the binding
 * or throws naming the first id it could not find.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

/**
 * The type Layout listwidget binding.
 */
public final class LayoutListwidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btAdd;

  @NonNull
  public final TextView emptyView;

  /**
   * Unlike the root, the header is a separate child found through R.id.header.
   */
  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ListView listview;

  @NonNull
  public final TextView title;

  private LayoutListwidgetBinding(@NonNull LinearLayout rootView, @NonNull ImageView btAdd,
      @NonNull TextView emptyView, @NonNull LinearLayout header, @NonNull ImageView icon,
      @NonNull ListView listview, @NonNull TextView title) {
    this.rootView = rootView;
    this.btAdd = btAdd;
    this.emptyView = emptyView;
    this.header = header;
    this.icon = icon;
    this.listview = listview;
    this.title = title;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListwidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutListwidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added only on request, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_listwidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListwidgetBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // Checks run bt_add, empty_view, header, icon, listview, title. If icon and title are both
      // absent, icon is named in the error since its check comes first.
      id = R.id.bt_add;
      // The search covers the root's descendants, so a matching id on the root itself does not
      // count.
      ImageView btAdd = ViewBindings.findChildViewById(rootView, id);
      if (btAdd == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.listview;
      ListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutListwidgetBinding((LinearLayout) rootView, btAdd, emptyView, header, icon,
          listview, title);
    }
    // The id still holds the last value assigned before the break, which getResourceName turns
    // into a readable package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
