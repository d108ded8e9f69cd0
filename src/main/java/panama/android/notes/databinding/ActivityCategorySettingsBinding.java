/*
 * Gives typed access to the category settings screen's add button, list and toolbar under a
 * CoordinatorLayout root. inflate builds activity_category_settings without attaching it,
 * optionally adds it to the parent, then calls bind. bind checks bt_add, listview and toolbar in
 * that order.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import panama.android.notes.R;

/**
 * Typed references to the views of the category settings screen; every field is non-null once an
 * instance exists.
 */
public final class ActivityCategorySettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton btAdd;

  @NonNull
  public final RecyclerView listview;

  @NonNull
  public final Toolbar toolbar;

  private ActivityCategorySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton btAdd, @NonNull RecyclerView listview,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btAdd = btAdd;
    this.listview = listview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCategorySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCategorySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false still lets its type shape the root's layout parameters, while
    // bind receives the new root rather than the parent.
    View root = inflater.inflate(R.layout.activity_category_settings, parent, false);
    if (attachToParent) {
      // parent must not be null here when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCategorySettingsBinding bind(@NonNull View rootView) {
    int id;
    // On the first missing view the block is left early with id set to that view's ID, so later
    // views are never looked up.
    missingId: {
      id = R.id.bt_add;
      FloatingActionButton btAdd = ViewBindings.findChildViewById(rootView, id);
      if (btAdd == null) {
        break missingId;
      }

      id = R.id.listview;
      RecyclerView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout; a layout with another root type fails with
      // ClassCastException.
      return new ActivityCategorySettingsBinding((CoordinatorLayout) rootView, btAdd, listview,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name, such as
    // panama.android.notes:id/toolbar, rather than returning a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
