/*
 * Binds the RecyclerView with id listview to mListView of a SingleWidgetConfigurationActivity and
 * clears it again in unbind. The one-argument constructor searches the whole window's decor view.
 * A missing view, or one that is not a RecyclerView, makes construction fail. unbind nulls the
 * field once and throws if called again.
 */
package panama.android.notes.widgets;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import panama.android.notes.R;

public class SingleWidgetConfigurationActivity_ViewBinding implements Unbinder {
  private SingleWidgetConfigurationActivity target;

  @UiThread
  public SingleWidgetConfigurationActivity_ViewBinding(SingleWidgetConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleWidgetConfigurationActivity_ViewBinding(SingleWidgetConfigurationActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType both checks that the view exists and casts it, and reports the field
    // name if either step fails.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleWidgetConfigurationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
