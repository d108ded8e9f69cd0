/*
 * Binds OverviewActivity's views by id and wires its add button. The constructor fills eight
 * fields and attaches a debouncing click listener that calls onAddClicked. It also keeps the
 * button in a separate field so that unbind can detach the listener. unbind nulls every field,
 * removes that listener and releases the target, and a second call throws.
 */
package panama.android.notes;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class OverviewActivity_ViewBinding implements Unbinder {
  private OverviewActivity target;

  /**
   * Separate reference to the add button, so unbind can still remove its listener after
   * target.mAddButton has been nulled.
   */
  private View view7f09002c;

  @UiThread
  public OverviewActivity_ViewBinding(OverviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OverviewActivity_ViewBinding(final OverviewActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationDrawer = Utils.findRequiredView(source, R.id.navigation_drawer, "field 'mNavigationDrawer'");
    target.mNavListView = Utils.findRequiredViewAsType(source, R.id.navigation_list, "field 'mNavListView'", RecyclerView.class);
    // A single lookup serves both the field and the click handler; the message names both, for the
    // error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.bt_add, "field 'mAddButton' and method 'onAddClicked'");
    // Throws if the found view is not a FloatingActionButton.
    target.mAddButton = Utils.castView(view, R.id.bt_add, "field 'mAddButton'", FloatingActionButton.class);
    view7f09002c = view;
    // DebouncingOnClickListener ignores clicks that arrive while a previous click is still being
    // debounced, so a quick double tap calls onAddClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddClicked(clicked);
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mEmptyHintView = Utils.findRequiredView(source, R.id.empty_hint, "field 'mEmptyHintView'");
    target.mBusyOverlay = Utils.findRequiredView(source, R.id.busyOverlay, "field 'mBusyOverlay'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OverviewActivity target = this.target;
    // Guards against a repeated unbind: the first call nulls target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mDrawerLayout = null;
    target.mNavigationDrawer = null;
    target.mNavListView = null;
    target.mAddButton = null;
    target.mListView = null;
    target.mEmptyHintView = null;
    target.mBusyOverlay = null;

    // Done after the fields are nulled, which works because this reference is held apart from
    // target.mAddButton.
    view7f09002c.setOnClickListener(null);
    view7f09002c = null;
  }
}
