/*
 * Base for the note screens, whose subclasses supply the view model used for reminder actions; it
 * shows the exact-alarm permission prompt, the reminder and create-password dialogs, and shares
 * notes or files with other apps. Sharing follows one path: sendSingleEntry or shareSingleFile
 * fills tempSharedUris with FileProvider URIs, grants read access on them to every app that can
 * handle the intent, and launches a chooser with REQUEST_SEND; onActivityResult then revokes the
 * grants on that same list. Each share clears the list first, so only the latest share's URIs are
 * revoked when a result arrives.
 */
package panama.android.notes

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import panama.android.notes.dialogs.CreatePasswordDialog
import panama.android.notes.dialogs.ReminderDialog
import panama.android.notes.model.Entry
import panama.android.notes.model.ReminderWrapper

abstract class BaseNotesActivity : BaseActivity() {
    abstract val viewModel: BaseNotesViewModel
    /**
     * Content URIs handed out by the current share, kept so their read grants can be revoked once
     * the chooser returns.
     */
    private val tempSharedUris = ArrayList<Uri>()

    @SuppressLint("InlinedApi")
    fun requestAlarmPermission(alarmPermissionLauncher: ActivityResultLauncher<Intent>) {
        // Only API 31 and later get the prompt, as exact alarms need this permission from that
        // version on; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Not cancelable, so the dialog closes only through one of its two buttons.
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.alarm_permission_dialog_title)
                .setMessage(R.string.alarm_permission_dialog_message)
                .setNegativeButton(R.string.general_cancel_action) { _, _ ->
                    viewModel.unscheduleAllReminders()
                    // Declining leaves exact alarms unavailable, so every stored reminder is
                    // unscheduled before the toast.
                    showToast(R.string.alarm_permission_denied_message)
                }
                .setPositiveButton(R.string.alarm_permission_enable_action) { _, _ ->
                    val intent = Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse(
                            "package:$packageName"
                        )
                    )
                    // Opens the system page where the user allows exact alarms for this package;
                    // the caller's launcher receives the result.
                    alarmPermissionLauncher.launch(intent)

                }
                .setCancelable(false)
                .show()
        }
    }

    fun showReminderDialog(reminder: ReminderWrapper, listener: (rw: ReminderWrapper) -> Unit) {
        val dlg = ReminderDialog.newInstance(reminder, listener)
        dlg.show(supportFragmentManager, "reminder")
    }

    protected fun showCreatePasswordDialog(listener: (password: String, args: Bundle?) -> Unit, listenerArgs: Bundle?) {
        val dlg = CreatePasswordDialog.newInstance(listener, listenerArgs)
        dlg.show(supportFragmentManager, "create_password_dialog")
    }

    fun sendSingleEntry(entry: Entry) {
        val intp = Intent(Intent.ACTION_SEND)
        intp.type = "text/plain"
        intp.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        intp.putExtra(Intent.EXTRA_SUBJECT, entry.readableTitle)
        // Joining and trimming avoids a stray blank line: title "" with text "abc" gives "\nabc",
        // which trims to "abc".
        intp.putExtra(Intent.EXTRA_TEXT, (entry.title + "\n" + entry.plainText).trim())
        tempSharedUris.clear()
        if (entry.hasAttachments()) {
            intp.type = "image/*"
            for (uuid in entry.attachments) {
                val attachment = attachmentManager.findAttachment(uuid)
                // Attachments that findAttachment cannot resolve are skipped instead of failing
                // the share.
                if (attachment != null) {
                    val uri =
                        FileProvider.getUriForFile(this, "panama.android.notes.fileprovider", attachment)
                    tempSharedUris.add(uri)
                }
            }
            // Two or more URIs need ACTION_SEND_MULTIPLE with a list extra; exactly one goes as a
            // single EXTRA_STREAM; none leaves a text-only intent.
            if (tempSharedUris.size > 1) {
                intp.action = Intent.ACTION_SEND_MULTIPLE
                intp.putParcelableArrayListExtra(Intent.EXTRA_STREAM, tempSharedUris)
            } else if (tempSharedUris.isNotEmpty()) {
                intp.putExtra(Intent.EXTRA_STREAM, tempSharedUris[0])
            }
        }
        // Grants are made on the plain intent, before it is wrapped in the chooser, so they reach
        // each app the chooser can offer.
        grantSharingPermissions(intp, tempSharedUris)
        // A ClassCastException here is caught and ignored; grants already made stay until a later
        // REQUEST_SEND result revokes them.
        try {
            val cho = Intent.createChooser(intp, getText(R.string.general_send_chooser_title))
            startActivityForResult(cho, REQUEST_SEND)
        } catch (ignored: ClassCastException) {
        }

    }

    /**
     * Same grant-and-chooser flow as sendSingleEntry for one file with the caller's MIME type; the
     * list then holds only that file's URI.
     */
    fun shareSingleFile(file: File, type: String) {
        tempSharedUris.clear()
        tempSharedUris.add(FileProvider.getUriForFile(this, "panama.android.notes.fileprovider", file))
        val intp = Intent()
        intp.type = type
        intp.action = Intent.ACTION_SEND
        intp.putExtra(Intent.EXTRA_STREAM, tempSharedUris[0])
        grantSharingPermissions(intp, tempSharedUris)
        try {
            val cho = Intent.createChooser(intp, getText(R.string.general_send_chooser_title))
            startActivityForResult(cho, REQUEST_SEND)
        } catch (ignored: ClassCastException) {
        }
    }

    private fun grantSharingPermissions(intp: Intent, uris: ArrayList<Uri>) {
        val pm = packageManager
        // MATCH_DEFAULT_ONLY limits the query to activities accepting the default category, the
        // ones an implicit start can reach; each of their packages gets read access to every URI.
        val resInfoList = pm.queryIntentActivities(intp, PackageManager.MATCH_DEFAULT_ONLY)
        for (ri in resInfoList) {
            for (uri in uris) {
                grantUriPermission(
                    ri.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Share results are consumed here without calling super; the result code isn't checked, so
        // grants are revoked whether the user sent or cancelled.
        if (requestCode == REQUEST_SEND) {
            // removes pending permissions
            revokeSharingPermissions(tempSharedUris)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun revokeSharingPermissions(uris: ArrayList<Uri>) {
        for (uri in uris) {
            // Revoking by URI removes the read grant from every package it was given to, not just
            // the one that handled the share.
            revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Intent extra keys and action names, prefixed with the app's package so they don't collide
     * with other apps' extras and actions.
     */
    companion object {
        const val KEY_ENTRIES: String = "panama.android.notes.entries"
        const val EXTRA_CATEGORY_NUM: String = "panama.android.notes.color"
        const val EXTRA_INITIAL_POSITION: String = "panama.android.notes.initial_position"
        const val EXTRA_ENTRY_ID: String = "panama.android.notes.entry_id"
        const val EXTRA_SORTORDER: String = "panama.android.notes.sortorder"
        const val EXTRA_FROM_WIDGET: String = "panama.android.notes.is_shortcut"
        const val EXTRA_RESET_VAULT: String = "panama.android.notes.reset_vault"

        const val ACTION_ADD_ENTRY: String = "panama.android.notes.ADD_ENTRY"
        const val ACTION_ADD_LIST_ENTRY: String = "panama.android.notes.ADD_LIST_ENTRY"
        const val ACTION_ADD_TEXT_ENTRY: String = "panama.android.notes.ADD_TEXT_ENTRY"
        const val ACTION_ADD_PINNED_ENTRY: String = "panama.android.notes.ADD_PINNED_ENTRY"
        const val ACTION_ADD_REMINDER: String = "panama.android.notes.ADD_REMINDER"
        const val ACTION_ARCHIVE_ENTRY: String =
            "panama.android.notes.ARCHIVE_ENTRY"
        const val ACTION_RESTORE: String = "panama.android.notes.RESTORE"
        const val ACTION_RESTORE_ENTRY: String =
            "panama.android.notes.RESTORE_ENTRY"
        const val ACTION_DELETE_ENTRY: String = "panama.android.notes.DELETE_ENTRY"
        const val ACTION_GOTO_ENTRY: String = "panama.android.notes.GOTO_ENTRY"
        const val ACTION_ALARMCLOCK_GOTO_ENTRY: String =
            "panama.android.notes.ALARMCLOCK_GOTO_ENTRY"

        const val ACTION_EDIT_ENTRY: String = "panama.android.notes.EDIT_ENTRY"
        const val ACTION_VAULT_ENTRY: String = "panama.android.notes.VAULT_ENTRY"
        const val ACTION_UNVAULT_ENTRY: String =
            "panama.android.notes.UNVAULT_ENTRY"

        const val ACTION_NAV_ALL_NOTES: String = "panama.android.notes.NAV_ALL_NOTES"
        const val ACTION_NAV_CATEGORY: String = "panama.android.notes.NAV_CATEGORY"

        const val CHECKED_ALPHA: Float = 0.6f

        // Intent request code
        const val REQUEST_SEND = 9001
    }
}
