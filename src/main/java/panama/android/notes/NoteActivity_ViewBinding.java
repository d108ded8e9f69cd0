/*
 * Binds NoteActivity's toolbar, background view and sections list by id into its fields. unbind
 * nulls all three fields and releases the target, after which any further unbind call throws.
 */
package panama.android.notes;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NoteActivity_ViewBinding implements Unbinder {
  private NoteActivity target;

  @UiThread
  public NoteActivity_ViewBinding(NoteActivity target) {
    // Uses the decor view as the search root, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteActivity_ViewBinding(NoteActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Looked up as a plain View, so any view type with id background is accepted, unlike the two
    // typed lookups beside it.
    target.mBackgroundView = Utils.findRequiredView(source, R.id.background, "field 'mBackgroundView'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.sections, "field 'mListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields is what makes the check above reject a repeated
    // unbind.
    this.target = null;

    target.mToolbar = null;
    target.mBackgroundView = null;
    target.mListView = null;
  }
}
