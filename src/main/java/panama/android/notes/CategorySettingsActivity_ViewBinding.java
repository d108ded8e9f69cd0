/*
 * Connects CategorySettingsActivity's list view to its mListView field with Butter Knife. The
 * constructor looks up the RecyclerView with id listview, and unbind clears that reference and
 * releases the target.
 */
package panama.android.notes;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CategorySettingsActivity_ViewBinding implements Unbinder {
  private CategorySettingsActivity target;

  @UiThread
  public CategorySettingsActivity_ViewBinding(CategorySettingsActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CategorySettingsActivity_ViewBinding(CategorySettingsActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a RecyclerView; the quoted text names the
    // field in that error.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategorySettingsActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
