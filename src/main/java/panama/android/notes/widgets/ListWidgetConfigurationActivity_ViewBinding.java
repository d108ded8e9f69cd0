/*
 * Connects the list widget's configuration screen to a ListWidgetConfigurationActivity, then
 * undoes that connection in unbind. The constructor finds each view by id under the source view.
 * It stores the two spinners and two check boxes in the activity's fields and adds listeners that
 * call the activity's handlers. The four views that carry listeners are also kept here so unbind
 * can detach them. unbind works only once: it clears target first, so a second call throws.
 */
package panama.android.notes.widgets;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import panama.android.notes.R;

public class ListWidgetConfigurationActivity_ViewBinding implements Unbinder {
  private ListWidgetConfigurationActivity target;

  /**
   * The four views below are kept only so unbind can remove their listeners; the OK and Cancel
   * buttons are never stored on the activity.
   */
  private View categoryViewSource;

  private View sortOrderViewSource;

  private View okButtonViewSource;

  private View cancelButtonViewSource;

  @UiThread
  public ListWidgetConfigurationActivity_ViewBinding(ListWidgetConfigurationActivity target) {
    // The window's decor view is the search root, so ids are looked up across the whole window;
    // the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListWidgetConfigurationActivity_ViewBinding(final ListWidgetConfigurationActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming this field and method if the layout has no
    // R.id.category view, so a layout change shows up at bind time.
    view = Utils.findRequiredView(source, R.id.category, "field 'mCategoryView' and method 'onCategorySelected'");
    target.mCategoryView = Utils.castView(view, R.id.category, "field 'mCategoryView'", Spinner.class);
    categoryViewSource = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onCategorySelected();
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.sortorder, "field 'mSortOrderView' and method 'onSortOrderSelected'");
    target.mSortOrderView = Utils.castView(view, R.id.sortorder, "field 'mSortOrderView'", Spinner.class);
    sortOrderViewSource = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onSortOrderSelected();
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // The check boxes get no listeners; the activity reads their state when it needs it.
    target.mGroupByCategoryView = Utils.findRequiredViewAsType(source, R.id.cb_group_by_category, "field 'mGroupByCategoryView'", CheckBox.class);
    target.mDisplayCompactView = Utils.findRequiredViewAsType(source, R.id.cb_display_compact, "field 'mDisplayCompactView'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.bt_ok, "method 'setCategoryForWidget'");
    okButtonViewSource = view;
    // DebouncingOnClickListener drops clicks that arrive before the next frame, so a quick double
    // tap on OK calls setCategoryForWidget once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCategoryForWidget();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_cancel, "method 'cancel'");
    cancelButtonViewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ListWidgetConfigurationActivity target = this.target;
    // Clearing target before anything else is what makes a repeated unbind throw instead of
    // touching nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoryView = null;
    target.mSortOrderView = null;
    target.mGroupByCategoryView = null;
    target.mDisplayCompactView = null;

    ((AdapterView<?>) categoryViewSource).setOnItemSelectedListener(null);
    categoryViewSource = null;
    ((AdapterView<?>) sortOrderViewSource).setOnItemSelectedListener(null);
    sortOrderViewSource = null;
    okButtonViewSource.setOnClickListener(null);
    okButtonViewSource = null;
    cancelButtonViewSource.setOnClickListener(null);
    cancelButtonViewSource = null;
  }
}
