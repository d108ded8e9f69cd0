/*
 * Makes a click anywhere on an entry row's root view call onItemClicked on its holder. The
 * superclass constructor runs first and binds the shared row fields. unbind removes this click
 * listener before calling super.unbind. It throws if called a second time, because target is
 * already null.
 */
package panama.android.notes.widgets;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;

import panama.android.notes.AbstractEntryListAdapter$ViewHolder_ViewBinding;

public class SingleWidgetConfigurationActivity$EntryListAdapter$ViewHolder_ViewBinding extends AbstractEntryListAdapter$ViewHolder_ViewBinding {
  private SingleWidgetConfigurationActivity.EntryListAdapter.ViewHolder target;

  private View viewSource;

  @UiThread
  public SingleWidgetConfigurationActivity$EntryListAdapter$ViewHolder_ViewBinding(
      final SingleWidgetConfigurationActivity.EntryListAdapter.ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // No id lookup: the listener goes on the row's root view itself, so the whole row is the click
    // target.
    view = source;
    viewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SingleWidgetConfigurationActivity.EntryListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewSource.setOnClickListener(null);
    viewSource = null;

    super.unbind();
  }
}
