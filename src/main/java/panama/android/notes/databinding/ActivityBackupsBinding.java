/*
 * Gives typed access to the seven views of activity_backups: the two buttons, the empty, hint and
 * path texts, the list and the progress bar. inflate builds the layout without attaching it and
 * hands the root to bind. bind looks each view up by ID in a fixed order and either returns a
 * binding with every field set or throws.
 */
package panama.android.notes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import panama.android.notes.R;

/**
 * Typed references to the views of activity_backups.
 */
public final class ActivityBackupsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btChooseFolder;

  @NonNull
  public final Button btCreateBackup;

  @NonNull
  public final TextView empty;

  @NonNull
  public final TextView folderHint;

  @NonNull
  public final TextView folderPath;

  @NonNull
  public final RecyclerView listview;

  @NonNull
  public final ProgressBar progress;

  private ActivityBackupsBinding(@NonNull LinearLayout rootView, @NonNull Button btChooseFolder,
      @NonNull Button btCreateBackup, @NonNull TextView empty, @NonNull TextView folderHint,
      @NonNull TextView folderPath, @NonNull RecyclerView listview, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.btChooseFolder = btChooseFolder;
    this.btCreateBackup = btCreateBackup;
    this.empty = empty;
    this.folderHint = folderHint;
    this.folderPath = folderPath;
    this.listview = listview;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBackupsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes in the XML are not turned into layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false here; attaching is done below so that bind gets the layout root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_backups, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBackupsBinding bind(@NonNull View rootView) {
    int id;
    // In this labeled block, each failed lookup breaks out with id still holding the ID just
    // tried.
    missingId: {
      id = R.id.bt_choose_folder;
      Button btChooseFolder = ViewBindings.findChildViewById(rootView, id);
      if (btChooseFolder == null) {
        break missingId;
      }

      id = R.id.bt_create_backup;
      Button btCreateBackup = ViewBindings.findChildViewById(rootView, id);
      if (btCreateBackup == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.folder_hint;
      TextView folderHint = ViewBindings.findChildViewById(rootView, id);
      if (folderHint == null) {
        break missingId;
      }

      id = R.id.folder_path;
      TextView folderPath = ViewBindings.findChildViewById(rootView, id);
      if (folderPath == null) {
        break missingId;
      }

      id = R.id.listview;
      RecyclerView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded, so no field of the result is null.
      return new ActivityBackupsBinding((LinearLayout) rootView, btChooseFolder, btCreateBackup,
          empty, folderHint, folderPath, listview, progress);
    }
    // If folder_hint and listview were both absent, the exception names folder_hint, because the
    // lookups stop at the first failure. getResourceName turns the integer ID into a readable
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
