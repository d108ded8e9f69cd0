/*
 * Binds CategoryPickerDialog's list view to its field and routes item clicks to its onItemClick,
 * then undoes both in unbind.
 */
package panama.android.notes.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import panama.android.notes.R;

public class CategoryPickerDialog_ViewBinding implements Unbinder {
  private CategoryPickerDialog target;

  /**
   * Kept apart from target.mListView so unbind can still clear the click listener after the field
   * is nulled.
   */
  private View listView;

  @UiThread
  public CategoryPickerDialog_ViewBinding(final CategoryPickerDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listview, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.listview, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The AdapterView argument is dropped; only the clicked row view, position and id are
        // forwarded.
        target.onItemClick(p1, p2, p3);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryPickerDialog target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
