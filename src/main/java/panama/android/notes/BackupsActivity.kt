/*
 * Drives a backup list screen from BackupsViewModel. Observers map its LiveData onto the list, the
 * empty label, the progress bar, the folder label and hint, and whether a backup can be created.
 * The folder is chosen with the system document-tree picker; the view model then stores it and
 * reloads. The list also reloads on every resume. Operation results arrive through backupResult
 * and are shown in a dialog, while a confirmed restore hands the backup's uri to OverviewActivity
 * and closes this screen.
 */
package panama.android.notes

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.text.format.Formatter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import panama.android.notes.databinding.ActivityBackupsBinding
import panama.android.notes.databinding.ItemBackupBinding
import panama.android.notes.support.BackupManager

/**
 * Lists the backups in the chosen backup folder. Creates, deletes and restores them; a restore
 * runs in the overview.
 */
class BackupsActivity : BaseActivity() {

    val viewModel: BackupsViewModel by viewModels()

    private val views by lazy { ActivityBackupsBinding.inflate(layoutInflater) }
    private val listAdapter = BackupListAdapter()

    /**
     * uri is null when the picker is cancelled, and the stored folder then stays as it was.
     */
    private val chooseFolder = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            viewModel.setBackupFolder(uri)
            viewModel.reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.appComponent.inject(this)
        setContentView(views.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        views.listview.layoutManager = LinearLayoutManager(this)
        views.listview.adapter = listAdapter
        // The picker opens at the folder chosen before, if there is one.
        views.btChooseFolder.setOnClickListener { chooseFolder.launch(prefs.backupFolderUri) }
        views.btCreateBackup.setOnClickListener { viewModel.createBackup() }

        viewModel.backups.observe(this) {
            listAdapter.submitList(it)
            views.empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.busy.observe(this) {
            views.progress.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.backupFolderPath.observe(this) {
            // A dash is shown while the path is null.
            views.folderPath.text = getString(R.string.backups_folder_label, it ?: "–")
        }
        viewModel.missingBackupFolderHint.observe(this) {
            views.folderHint.text = it
            views.folderHint.visibility = if (it == null) View.GONE else View.VISIBLE
        }
        viewModel.isBackupFolderUsable.observe(this) {
            // A backup can be started only while the folder is usable.
            views.btCreateBackup.isEnabled = it
        }
        viewModel.backupResult.handle(this, ::handleBackupResult)
    }

    override fun onResume() {
        super.onResume()
        // onCreate does not load, so this is also the first load. Later resumes pick up files that
        // changed while the screen was away.
        viewModel.reload()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.backups, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Deleting all backups is confirmed in a dialog first; other items go to the base
        // handling.
        if (item.itemId == R.id.menu_delete_all_backups) {
            confirmAndDeleteAllBackups()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    fun handleBackupResult(result: BackupsViewModel.OperationResult) {
        // Success dialogs carry no title and failures get the failed title; both show the result's
        // message.
        if (result.success) {
            showSimpleDialog(null, result.message)
        } else {
            showSimpleDialog(getString(R.string.backups_failed_dialog_title), result.message)
        }
    }

    private fun confirmAndRestoreBackup(backup: BackupManager.Backup) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.backups_restore_dialog_title)
            .setMessage(R.string.backups_confirm_restore_dialog_message)
            .setNegativeButton(R.string.general_cancel_action, null)
            .setPositiveButton(R.string.backups_restore_action) { _, _ ->
                // the overview runs the restore and reports its result
                startActivity(
                    Intent(this, OverviewActivity::class.java)
                        .setAction(BaseNotesActivity.ACTION_RESTORE)
                        .setData(backup.uri)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                // This screen closes as soon as the overview has been asked to restore.
                finish()
            }
            .show()
    }

    /**
     * Any listed file can be deleted, whether or not it is a backup. The dialog title is the file
     * name.
     */
    private fun confirmAndDeleteBackup(backup: BackupManager.Backup) {
        MaterialAlertDialogBuilder(this)
            .setTitle(backup.name)
            .setMessage(R.string.backups_delete_dialog_message)
            .setNegativeButton(R.string.general_cancel_action, null)
            .setPositiveButton(R.string.general_delete_action) { _, _ -> viewModel.deleteBackup(backup) }
            .show()
    }

    private fun confirmAndDeleteAllBackups() {
        MaterialAlertDialogBuilder(this)
            .setMessage(R.string.backups_delete_all_dialog_message)
            .setNegativeButton(R.string.general_cancel_action, null)
            .setPositiveButton(R.string.general_delete_action) { _, _ -> viewModel.deleteAllBackups() }
            .show()
    }

    inner class BackupListAdapter : RecyclerView.Adapter<BackupListAdapter.ViewHolder>() {
        private var items: List<BackupManager.Backup> = emptyList()

        /**
         * The whole list is replaced and redrawn, with no item diffing.
         */
        fun submitList(backups: List<BackupManager.Backup>) {
            items = backups
            notifyDataSetChanged()
        }

        /**
         * Rows are inflated with the activity's layoutInflater, not with one from the parent's
         * context.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemBackupBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

        override fun getItemCount(): Int = items.size

        inner class ViewHolder(private val views: ItemBackupBinding) : RecyclerView.ViewHolder(views.root) {
            /**
             * bindingAdapterPosition is NO_POSITION (-1) while the holder is unbound or being
             * removed. getOrNull turns that into null, so the click is ignored.
             */
            private fun getItem(): BackupManager.Backup? = items.getOrNull(bindingAdapterPosition)

            init {
                // files that are no backups (version null) are listed but cannot be restored
                views.root.setOnClickListener {
                    getItem()?.takeIf { it.version != null }?.let(::confirmAndRestoreBackup)
                }
                views.btDelete.setOnClickListener { getItem()?.let(::confirmAndDeleteBackup) }
            }

            fun bind(backup: BackupManager.Backup) {
                views.title.text = backup.name
                // Non-backups show a fixed label. Backups show date and time with year, and the
                // file length shortened to a unit such as kB or MB.
                views.info.text = if (backup.version == null) {
                    getString(R.string.backups_not_a_backup_label)
                } else {
                    getString(
                        R.string.backups_item_info,
                        DateUtils.formatDateTime(
                            this@BackupsActivity, backup.timestamp,
                            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR
                        ),
                        Formatter.formatShortFileSize(this@BackupsActivity, backup.length)
                    )
                }
            }
        }
    }
}
