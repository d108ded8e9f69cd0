/*
 * Binds ReminderDialog's date, time and repeat text views to its fields. It routes a click on each
 * to the matching picker method. unbind clears all three fields and listeners, and may run only
 * once.
 */
package panama.android.notes.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import panama.android.notes.R;

public class ReminderDialog_ViewBinding implements Unbinder {
  private ReminderDialog target;

  /**
   * The three view fields keep the clicked views so unbind can detach their listeners after the
   * target's fields are nulled.
   */
  private View dateView;

  private View timeView;

  private View repeatView;

  @UiThread
  public ReminderDialog_ViewBinding(final ReminderDialog target, View source) {
    this.target = target;

    View view;
    // Each of the three ids must exist and be a TextView, or binding throws with a message naming
    // the field and method.
    view = Utils.findRequiredView(source, R.id.date, "field 'mDateView' and method 'showDatePicker'");
    target.mDateView = Utils.castView(view, R.id.date, "field 'mDateView'", TextView.class);
    dateView = view;
    // Debouncing keeps a fast double tap from opening two date pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePicker();
      }
    });
    view = Utils.findRequiredView(source, R.id.time, "field 'mTimeView' and method 'showTimePicker'");
    target.mTimeView = Utils.castView(view, R.id.time, "field 'mTimeView'", TextView.class);
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTimePicker();
      }
    });
    // Bound last, with the same pattern as date and time; the shared local view is reassigned for
    // each.
    view = Utils.findRequiredView(source, R.id.repeat_mode, "field 'mRepeatView' and method 'showRepeatPicker'");
    target.mRepeatView = Utils.castView(view, R.id.repeat_mode, "field 'mRepeatView'", TextView.class);
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRepeatPicker();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReminderDialog target = this.target;
    // Guards against a double unbind, which would otherwise hit the null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDateView = null;
    target.mTimeView = null;
    target.mRepeatView = null;

    // Detaches each click listener so no picker can open against a dialog whose bindings are
    // cleared.
    dateView.setOnClickListener(null);
    dateView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
  }
}
