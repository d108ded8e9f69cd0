/*
 * Looks up the overview screen's views once and keeps them as typed fields: the add button, busy
 * overlay, empty hint, the entry list, and the navigation drawer with its list and toolbar.
 * inflate builds R.layout.activity_overview and hands the root to bind. bind resolves every child
 * by id in a fixed order and throws naming the first id it cannot find. The drawer layout is not
 * looked up as a child: bind reuses the root for it, so rootView and drawerLayout are the same
 * object.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import panama.android.notes.R;

/**
 * Typed references to the overview screen; the root DrawerLayout doubles as drawerLayout.
 */
public final class ActivityOverviewBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a DrawerLayout; bind's cast fixes that type.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FloatingActionButton btAdd;

  @NonNull
  public final FrameLayout busyOverlay;

  /**
   * Set to the same object as rootView, so code that opens or closes the drawer acts on the root
   * itself.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView emptyHint;

  @NonNull
  public final RecyclerView listview;

  @NonNull
  public final LinearLayout navigationDrawer;

  @NonNull
  public final RecyclerView navigationList;

  @NonNull
  public final Toolbar toolbar;

  private ActivityOverviewBinding(@NonNull DrawerLayout rootView,
      @NonNull FloatingActionButton btAdd, @NonNull FrameLayout busyOverlay,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView emptyHint,
      @NonNull RecyclerView listview, @NonNull LinearLayout navigationDrawer,
      @NonNull RecyclerView navigationList, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btAdd = btAdd;
    this.busyOverlay = busyOverlay;
    this.drawerLayout = drawerLayout;
    this.emptyHint = emptyHint;
    this.listview = listview;
    this.navigationDrawer = navigationDrawer;
    this.navigationList = navigationList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent: the root is neither attached nor given layout params from
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. Attaching happens below only when asked, so the binding is built
    // the same way either way.
    View root = inflater.inflate(R.layout.activity_overview, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOverviewBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id naming the view that is missing. Order matters only
    // for which id the message reports when several are absent.
    missingId: {
      id = R.id.bt_add;
      FloatingActionButton btAdd = ViewBindings.findChildViewById(rootView, id);
      if (btAdd == null) {
        break missingId;
      }

      id = R.id.busyOverlay;
      FrameLayout busyOverlay = ViewBindings.findChildViewById(rootView, id);
      if (busyOverlay == null) {
        break missingId;
      }

      // There is no lookup and no null check here, so this step cannot break out. The cast still
      // throws ClassCastException if the layout's root is not a DrawerLayout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.empty_hint;
      TextView emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      id = R.id.listview;
      RecyclerView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.navigation_drawer;
      LinearLayout navigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawer == null) {
        break missingId;
      }

      id = R.id.navigation_list;
      RecyclerView navigationList = ViewBindings.findChildViewById(rootView, id);
      if (navigationList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root goes in twice, as rootView and as drawerLayout, both cast from the same View.
      return new ActivityOverviewBinding((DrawerLayout) rootView, btAdd, busyOverlay, drawerLayout,
          emptyHint, listview, navigationDrawer, navigationList, toolbar);
    }
    // Example: with no view for R.id.empty_hint, the break leaves id at that value and the
    // exception message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
