/*
 * Holds the view holder only so that unbind has something to clear. The source view is never read.
 */
package panama.android.notes;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

/**
 * Base of the ButterKnife bindings of view holders derived from AbstractEntryListAdapter.ViewHolder.
 * The base holder finds its own views through ItemOverviewBinding, so there is nothing to bind
 * here; subclasses add their click handlers on top.
 */
public class AbstractEntryListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AbstractEntryListAdapter.ViewHolder target;

  @UiThread
  public AbstractEntryListAdapter$ViewHolder_ViewBinding(AbstractEntryListAdapter.ViewHolder target,
      View source) {
    this.target = target;
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind, or an unbind after the target was cleared, throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
