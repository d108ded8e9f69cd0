/*
 * Binds EditCategoryDialog's title field, colour panel and default checkbox. It routes clicks on
 * the colour-picker view to showColorPicker. unbind clears every field and the click listener, and
 * may run only once.
 */
package panama.android.notes.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jrummyapps.android.colorpicker.ColorPanelView;

import panama.android.notes.R;

public class EditCategoryDialog_ViewBinding implements Unbinder {
  private EditCategoryDialog target;

  /**
   * Only the colour-picker view is kept here, since it alone carries a listener that unbind must
   * remove.
   */
  private View colorPickerView;

  @UiThread
  public EditCategoryDialog_ViewBinding(final EditCategoryDialog target, View source) {
    this.target = target;

    View view;
    target.mTitleEdit = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleEdit'", EditText.class);
    target.mColorPanel = Utils.findRequiredViewAsType(source, R.id.color_panel, "field 'mColorPanel'", ColorPanelView.class);
    target.mDefaultCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_default, "field 'mDefaultCheckBox'", CheckBox.class);
    // A missing view for any required id throws at bind time, naming the field or method it was
    // meant for.
    view = Utils.findRequiredView(source, R.id.color_picker, "method 'showColorPicker'");
    colorPickerView = view;
    // The debouncing listener drops a second click that lands in the same frame, so one tap opens
    // a single picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showColorPicker();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCategoryDialog target = this.target;
    // Clearing target first makes any later unbind call throw instead of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleEdit = null;
    target.mColorPanel = null;
    target.mDefaultCheckBox = null;

    // Removing the listener lets the view stop calling into a dialog that is gone.
    colorPickerView.setOnClickListener(null);
    colorPickerView = null;
  }
}
