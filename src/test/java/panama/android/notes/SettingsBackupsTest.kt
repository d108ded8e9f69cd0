/*
 * Exercises the settings screen, manual and automatic backups, and files shared into the app, all
 * against a temporary folder exposed as a document tree. TestTreeProvider answers
 * DocumentsContract queries, open, create and delete calls over that folder, and setUp registers
 * it so the app, handed its tree URI, writes real files the tests can list and inspect. Each test
 * drives activities through Robolectric, confirms dialogs through the most recent AlertDialog, and
 * polls background work with waitUntil. Only then does it check the repository, preferences,
 * category titles and the vault password.
 */
package panama.android.notes

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ProcessLifecycleOwner
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryFactory
import panama.android.notes.model.FlagsWrapper

/**
 * A document tree on a temp folder: the storage app in which the user picks the backup folder. It
 * speaks the DocumentsContract protocol (queries, create/delete calls, open) as a plain provider,
 * since Robolectric's ContentResolver queries providers in the pre-O form DocumentsProvider refuses.
 */
class TestTreeProvider : ContentProvider() {
    /**
     * Held in the companion because Robolectric creates the provider instance itself; dir must be
     * set by register before any URI is resolved, or file() fails on the uninitialised lateinit.
     */
    companion object {
        const val AUTHORITY = "panama.android.notes.test.documents"
        private const val ROOT = "root"
        lateinit var dir: File
        /**
         * The URI returned as if the user had picked the folder; its document id is ROOT.
         */
        val treeUri: Uri get() = DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT)
        /**
         * A plain document URI outside the tree, as another app sends when sharing one file; the
         * file name doubles as the document id.
         */
        fun documentUri(name: String): Uri = DocumentsContract.buildDocumentUri(AUTHORITY, name)

        fun register(folder: File) {
            dir = folder
            // Creates the provider under AUTHORITY so the app's ContentResolver calls reach it.
            Robolectric.buildContentProvider(TestTreeProvider::class.java).create(AUTHORITY)
        }
    }

    /**
     * Document ids are names of files directly inside dir, with ROOT standing for dir itself;
     * there are no nested folders.
     */
    private fun file(uri: Uri) = DocumentsContract.getDocumentId(uri).let { if (it == ROOT) dir else File(dir, it) }
    /**
     * Only .txt files report text/plain, so a shared text file is recognised as text; everything
     * else, backups included, reads as octet-stream.
     */
    private fun mimeType(f: File) = when {
        f.isDirectory -> Document.MIME_TYPE_DIR
        f.name.endsWith(".txt") -> "text/plain"
        else -> "application/octet-stream"
    }

    override fun onCreate() = true
    override fun getType(uri: Uri) = mimeType(file(uri))
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
    /**
     * Documents are created and deleted through call and written through openFile, so the
     * row-based operations do nothing.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // The create and delete requests carry their target URI in extras under "uri"; a request
        // without it throws here.
        val uri = BundleCompat.getParcelable(extras!!, "uri", Uri::class.java)!!
        return when (method) {
            "android:createDocument" -> {
                // like a storage provider, a taken name gets a " (n)" suffix
                val wanted = extras.getString(Document.COLUMN_DISPLAY_NAME)!!
                // Tries the wanted name first, then "name (1)", "name (2)" and so on; with x and
                // "x (1)" taken, "x (2)" is created.
                val name = (sequenceOf(wanted) + generateSequence(1) { it + 1 }.map { "$wanted ($it)" })
                    .first { !File(dir, it).exists() }
                File(dir, name).createNewFile()
                // The new URI is built under the caller's tree URI, so the app keeps addressing
                // documents through the tree it was given.
                bundleOf("uri" to DocumentsContract.buildDocumentUriUsingTree(uri, name))
            }
            "android:deleteDocument" -> null.also { file(uri).delete() }
            else -> null
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // Without a projection only the document id column is returned.
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID))
        // A URI ending in "children" lists the folder's files sorted by path; any other URI
        // describes the one document it names, the root included.
        val files = if (uri.pathSegments.last() == "children") dir.listFiles()!!.sorted() else listOf(file(uri))
        for (f in files) {
            val values = mapOf(
                Document.COLUMN_DOCUMENT_ID to if (f == dir) ROOT else f.name,
                Document.COLUMN_DISPLAY_NAME to f.name,
                Document.COLUMN_MIME_TYPE to mimeType(f),
                Document.COLUMN_SIZE to f.length(),
                Document.COLUMN_LAST_MODIFIED to f.lastModified(),
                Document.COLUMN_FLAGS to if (f.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE
                    else Document.FLAG_SUPPORTS_WRITE or Document.FLAG_SUPPORTS_DELETE)
            // Values follow the cursor's column order; a requested column the map lacks gets null.
            cursor.addRow(cursor.columnNames.map { values[it] }.toTypedArray())
        }
        return cursor
    }
}

/** Settings, backups, auto-backup and files opened from other apps. */
@RunWith(RobolectricTestRunner::class)
class SettingsBackupsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Evaluated on each access, so every test sees the application Robolectric creates for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val repository get() = app.entryRepository.get()
    private lateinit var folder: File

    @Before
    fun setUp() {
        // A fresh folder per test, so backups written in one test never show up in another.
        folder = tmp.newFolder("backups")
        // The external storage state is set to mounted before the provider is registered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        TestTreeProvider.register(folder)
        injectEntryFactory()
    }

    /**
     * Every wait in this class passes the same limit of 500.
     */
    private fun waitUntil(condition: () -> Boolean) = waitUntil(500, condition)

    private fun note(title: String, flags: Long = 0L) = Entry().apply {
        this.title = title
        this.flags = FlagsWrapper(flags)
    }

    /**
     * Saves all given entries in one repository call.
     */
    private fun save(vararg entries: Entry) = runBlocking { repository.save(entries.toList()) }
    /**
     * Sorted, so comparisons do not depend on the order the repository returns.
     */
    private fun titles() = runBlocking { repository.getAll().map { it.title }.sorted() }
    /**
     * The cast fails the test if the most recently shown dialog is not an AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun eachSettingChangesWhatItGoverns() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        val fragment = activity.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        // Clicks the preference, then picks the item at index in its list dialog; an index is a
        // position in that preference's choices, so 4 for the font size is expected to give
        // "huge".
        fun choose(key: String, index: Int) {
            fragment.findPreference<Preference>(key)!!.performClick()
            idle()
            shadowOf(latestAlert().listView).performItemClick(index)
            idle()
        }
        // A new entry from the add action carries the current defaults, so one taken before and
        // one after the changes show what the settings govern.
        val before = EntryFactory.fromIntent(Intent(BaseNotesActivity.ACTION_ADD_ENTRY))!!
        assertEquals("normal", before.textSize)
        assertFalse(before.isFlagSet(FlagsWrapper.FLAG_MOVE_CHECKED_TO_BOTTOM))
        assertTrue(app.prefs.isSwipeActionTrash)

        choose("prefs_default_font_size", 4)
        choose("prefs_default_list_behavior", 1)
        choose("prefs_attachment_quality", 0)
        choose("prefs_swipe_action", 1)
        // A single click turns the auto-cleanup switch from off to on, as asserted below.
        fragment.findPreference<Preference>("prefs_key_auto_cleanup_trash")!!.performClick()

        val entry = EntryFactory.fromIntent(Intent(BaseNotesActivity.ACTION_ADD_ENTRY))!!
        assertEquals("huge", entry.textSize)
        assertTrue(entry.isFlagSet(FlagsWrapper.FLAG_MOVE_CHECKED_TO_BOTTOM))
        assertEquals("best", app.prefs.attachmentQuality)
        assertTrue(app.prefs.isSwipeActionArchive)
        assertTrue(app.prefs.isAutoCleanupTrash)
    }

    /**
     * Idles first so pending adapter changes are bound; !! throws for any row without a laid-out
     * view holder.
     */
    private fun BackupsActivity.rows(): List<RecyclerView.ViewHolder> {
        idle()
        val list = findViewById<RecyclerView>(R.id.listview)!!
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
    }

    @Test
    fun backupsAreCreatedListedDeletedAndRestored() {
        // A vault password and a vault note exist before backing up, so restore can be checked to
        // bring both back.
        app.vaultManager.setNewPassword(null, "secret")
        save(note("Shopping"), note("Ideas"), note("Diary", FlagsWrapper.FLAG_VAULT))
        app.prefs.defaultFontSize = "large"
        val activity = Robolectric.buildActivity(BackupsActivity::class.java).setup().get()
        idle()
        // Category 1 gets a non-default title, so the backup carries something to compare after
        // restore.
        activity.categoryRepository.run { putCategories(getAll().onEach { if (it.num == 1) it.title = "Urgent" }) }

        // No folder yet: creating is off until one is chosen.
        val create = activity.findViewById<Button>(R.id.bt_create_backup)!!
        assertFalse(create.isEnabled)
        activity.findViewById<Button>(R.id.bt_choose_folder)!!.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        // Answers the folder picker as if the user had chosen the provider's tree.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(TestTreeProvider.treeUri))
        idle()
        assertTrue(create.isEnabled)

        create.performClick()
        // Backups are written in the background, so the list is polled until the new row appears.
        waitUntil { activity.rows().size == 1 }
        assertEquals(activity.getString(R.string.backups_created_dialog_message),
            latestAlert().findViewById<TextView>(android.R.id.message)!!.text.toString())
        create.performClick()
        waitUntil { activity.rows().size == 2 }

        // Delete the newer one after confirming.
        val newer = (activity.rows()[0].itemView.findViewById<TextView>(R.id.title)!!).text.toString()
        activity.rows()[0].itemView.findViewById<Button>(R.id.bt_delete)!!.performClick()
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.rows().size == 1 }
        assertFalse(File(folder, newer).exists())

        // Change everything, then restore the remaining backup through the overview.
        runBlocking { repository.deleteAll() }
        app.prefs.defaultFontSize = "tiny"
        activity.categoryRepository.run { putCategories(getAll().onEach { if (it.num == 1) it.title = "Later" }) }
        app.vaultManager.clearPassword()
        // Tapping a row asks for confirmation; confirming hands the restore to OverviewActivity
        // and finishes this screen.
        activity.rows()[0].itemView.performClick()
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val restore = shadowOf(activity).nextStartedActivity
        assertEquals(OverviewActivity::class.java.name, restore.component!!.className)
        assertEquals(BaseNotesActivity.ACTION_RESTORE, restore.action)
        assertTrue(activity.isFinishing)

        // Robolectric only records the restore intent, so the overview is started with it by hand.
        Robolectric.buildActivity(OverviewActivity::class.java, restore).setup()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.overview_restore_succeeded_message) }
        assertEquals(listOf("Diary", "Ideas", "Shopping"), titles())
        // Only the note saved with FLAG_VAULT comes back in the vault.
        assertEquals(listOf("Diary"), runBlocking { repository.getAllInVault().map { it.title } })
        assertEquals("large", app.prefs.defaultFontSize)
        assertEquals("Urgent", activity.categoryRepository.getCategoryOrDefault(1).title)
        assertTrue(app.vaultManager.verifyPassword("secret"))

        // Delete all from the menu.
        val again = Robolectric.buildActivity(BackupsActivity::class.java).setup().get()
        waitUntil { again.rows().size == 1 }
        // Deleting all also needs confirmation, and must empty the folder itself, not only the
        // list.
        shadowOf(again).clickMenuItem(R.id.menu_delete_all_backups)
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { again.rows().isEmpty() }
        assertTrue(folder.list()!!.isEmpty())
    }

    /**
     * Writes a minimal backup: a zip with one backup.json entry holding a timestamp, no entries
     * and no prefs; only the timestamp differs between files.
     */
    private fun writeBackupFile(name: String, timestamp: Long) {
        ZipOutputStream(File(folder, name).outputStream()).use {
            it.putNextEntry(ZipEntry("backup.json"))
            it.write("""{"timestamp":$timestamp,"version":10,"entries":[],"prefs":{}}""".toByteArray())
        }
    }

    @Test
    fun goingToBackgroundWritesAnAutoBackupAndKeepsThree() {
        // The folder is set directly in preferences, skipping the picker.
        app.prefs.backupFolderUri = TestTreeProvider.treeUri
        val day = TimeUnit.DAYS.toMillis(1)
        val now = System.currentTimeMillis()
        (2..4).forEach { writeBackupFile("old-$it.auto.mxbk", now - it * day) }
        writeBackupFile("manual.mxbk", now - 5 * day)
        // A note changed today, before the app goes to the background.
        save(note("Changed today"))

        // ProcessLifecycleOwner is one per JVM under Robolectric: tell this test's App directly that the app went to the background
        app.onStop(ProcessLifecycleOwner.get())

        fun autoBackups() = folder.list()!!.filter { it.endsWith(".auto.mxbk") }.sorted()
        // Counting alone is not enough, so the wait also requires old-4 to be gone.
        waitUntil { autoBackups().size == 3 && "old-4.auto.mxbk" !in autoBackups() }
        assertEquals(listOf("old-2.auto.mxbk", "old-3.auto.mxbk"), autoBackups().filter { it.startsWith("old") })
        // Manual backups are not pruned, however old.
        assertTrue(File(folder, "manual.mxbk").exists())
    }

    /**
     * Builds a share intent with the URI both as EXTRA_STREAM and in clipData.
     */
    private fun sendFile(uri: Uri, type: String) = Intent(Intent.ACTION_SEND).setType(type)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .apply { clipData = ClipData.newRawUri(null, uri) } // as the system adds it for the sender

    @Test
    fun backupFileSentFromAnotherAppRestoresAfterConfirmation() {
        app.prefs.backupFolderUri = TestTreeProvider.treeUri
        save(note("Kept"))
        // The backup is made directly through backupManager, and its returned document name is the
        // file shared below.
        val name = runBlocking { app.backupManager.createBackup(false) }!!.name!!
        runBlocking { repository.deleteAll() }
        val send = sendFile(TestTreeProvider.documentUri(name), "application/octet-stream")
        // The manifest must route a shared octet-stream file to RestoreFromIntentActivity.
        assertEquals(RestoreFromIntentActivity::class.java.name,
            app.packageManager.queryIntentActivities(send, 0).single().activityInfo.name)

        val activity = Robolectric.buildActivity(RestoreFromIntentActivity::class.java, send).setup().get()
        idle()
        // Nothing starts before the user confirms.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val restore = shadowOf(activity).nextStartedActivity
        assertEquals(OverviewActivity::class.java.name, restore.component!!.className)
        assertEquals(BaseNotesActivity.ACTION_RESTORE, restore.action)
        // The read grant is passed on so OverviewActivity may open the shared URI.
        assertTrue(restore.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(activity.isFinishing)

        Robolectric.buildActivity(OverviewActivity::class.java, restore).setup()
        waitUntil { titles() == listOf("Kept") }
    }

    @Test
    fun textFileSentFromAnotherAppBecomesANewNote() {
        // A .txt file, which the provider reports as text/plain.
        File(folder, "recipe.txt").writeText("Flour and water")
        val send = sendFile(TestTreeProvider.documentUri("recipe.txt"), "text/plain")
        val activity = Robolectric.buildActivity(RestoreFromIntentActivity::class.java, send).setup().get()

        // No confirmation for text: the activity at once starts a new note with the file's content
        // as EXTRA_TEXT.
        val note = shadowOf(activity).nextStartedActivity
        assertEquals(NoteActivity::class.java.name, note.component!!.className)
        assertEquals(BaseNotesActivity.ACTION_ADD_ENTRY, note.action)
        assertEquals("Flour and water", note.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(activity.isFinishing)
    }
}
