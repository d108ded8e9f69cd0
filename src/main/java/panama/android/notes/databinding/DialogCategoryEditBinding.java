/*
 * Looks up the category edit dialog's views once: a title field, a default check box, a
 * ColorPanelView and the colorPicker container. The inflate overloads build
 * R.layout.dialog_category_edit and call bind. bind finds each child by id in order and either
 * returns an instance with all four set or throws naming the first id it cannot find.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaredrummler.android.colorpicker.ColorPanelView;

import panama.android.notes.R;

/**
 * Typed references to the views of the category edit dialog; every field is non-null once an
 * instance exists.
 */
public final class DialogCategoryEditBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a LinearLayout, the type bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbDefault;

  /**
   * Typed as the color picker library's ColorPanelView, so the layout must declare that class
   * under this id or the typed read fails with ClassCastException.
   */
  @NonNull
  public final ColorPanelView colorPanel;

  /**
   * A plain LinearLayout despite its name; bind only checks that a view with this id exists.
   */
  @NonNull
  public final LinearLayout colorPicker;

  @NonNull
  public final EditText title;

  private DialogCategoryEditBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbDefault,
      @NonNull ColorPanelView colorPanel, @NonNull LinearLayout colorPicker,
      @NonNull EditText title) {
    this.rootView = rootView;
    this.cbDefault = cbDefault;
    this.colorPanel = colorPanel;
    this.colorPicker = colorPicker;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCategoryEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and not attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCategoryEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always sees a standalone root; attaching happens afterwards
    // if requested.
    View root = inflater.inflate(R.layout.dialog_category_edit, parent, false);
    // A true flag needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCategoryEditBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves its id in id and breaks to the throw below; the constructor runs
    // only when all four are found.
    missingId: {
      id = R.id.cb_default;
      CheckBox cbDefault = ViewBindings.findChildViewById(rootView, id);
      if (cbDefault == null) {
        break missingId;
      }

      id = R.id.color_panel;
      ColorPanelView colorPanel = ViewBindings.findChildViewById(rootView, id);
      if (colorPanel == null) {
        break missingId;
      }

      id = R.id.color_picker;
      LinearLayout colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.title;
      EditText title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or it throws ClassCastException.
      return new DialogCategoryEditBinding((LinearLayout) rootView, cbDefault, colorPanel,
          colorPicker, title);
    }
    // Example: if title is missing, id holds R.id.title and the message reports that resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
