/*
 * Looks up the child views of the list widget configuration layout once and keeps them as typed
 * fields for its toolbar, spinners, check boxes and buttons. Both inflate overloads build the view
 * tree from R.layout.activity_listwidget_configuration and then call bind. bind looks up each id
 * in a fixed order and either returns a complete instance or throws. An instance holds only these
 * references, so it stays valid as long as its view tree does.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

/**
 * Typed view references for the list widget configuration screen.
 */
public final class ActivityListwidgetConfigurationBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose LinearLayout return type narrows the
   * ViewBinding contract; the cast in bind is what guarantees that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final Button btOk;

  @NonNull
  public final Spinner category;

  @NonNull
  public final CheckBox cbDisplayCompact;

  @NonNull
  public final CheckBox cbGroupByCategory;

  @NonNull
  public final Spinner sortorder;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument was
   * found under the root.
   */
  private ActivityListwidgetConfigurationBinding(@NonNull LinearLayout rootView,
      @NonNull Button btCancel, @NonNull Button btOk, @NonNull Spinner category,
      @NonNull CheckBox cbDisplayCompact, @NonNull CheckBox cbGroupByCategory,
      @NonNull Spinner sortorder, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.category = category;
    this.cbDisplayCompact = cbDisplayCompact;
    this.cbGroupByCategory = cbGroupByCategory;
    this.sortorder = sortorder;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListwidgetConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent: the root gets no layout params from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListwidgetConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are computed for it. Attaching is
    // always false here and is done separately below.
    View root = inflater.inflate(R.layout.activity_listwidget_configuration, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException, so callers that
    // attach must also pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListwidgetConfigurationBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out while id still holds the id that was not
    // found. Only a run in which every lookup succeeds returns from inside it.
    missingId: {
      id = R.id.bt_cancel;
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.bt_ok;
      Button btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.category;
      Spinner category = ViewBindings.findChildViewById(rootView, id);
      if (category == null) {
        break missingId;
      }

      id = R.id.cb_display_compact;
      CheckBox cbDisplayCompact = ViewBindings.findChildViewById(rootView, id);
      if (cbDisplayCompact == null) {
        break missingId;
      }

      id = R.id.cb_group_by_category;
      CheckBox cbGroupByCategory = ViewBindings.findChildViewById(rootView, id);
      if (cbGroupByCategory == null) {
        break missingId;
      }

      id = R.id.sortorder;
      Spinner sortorder = ViewBindings.findChildViewById(rootView, id);
      if (sortorder == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityListwidgetConfigurationBinding((LinearLayout) rootView, btCancel, btOk,
          category, cbDisplayCompact, cbGroupByCategory, sortorder, toolbar);
    }
    // Example: if sortorder is absent, id holds R.id.sortorder at the break, so the message names
    // that resource and the toolbar lookup is never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
