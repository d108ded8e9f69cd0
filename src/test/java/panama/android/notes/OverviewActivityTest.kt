/*
 * Tests the main screen, OverviewActivity, under Robolectric with a 1000 by 2000 dp configuration.
 * note() writes entries straight to the repository, and start() launches the screen with the
 * launcher intent. Rows, drawer entries, toolbar items and selection actions are clicked through
 * their real views. Background loading and saving are awaited with waitUntil from the editor
 * tests, and stored() reads the database state back. setUp clears two caches held in static fields
 * that would otherwise keep the Application or the shared folders of an earlier test. It also puts
 * the backup-folder hint far into the future, so the hint only shows where a test asks for it.
 * GrantRecordingShadow records URI grants, and FolderProvider answers like a picked document
 * folder.
 */
package panama.android.notes

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import java.time.Duration
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import panama.android.notes.BaseNotesActivity.Companion.ACTION_ADD_ENTRY
import panama.android.notes.BaseNotesActivity.Companion.ACTION_EDIT_ENTRY
import panama.android.notes.BaseNotesActivity.Companion.ACTION_NAV_CATEGORY
import panama.android.notes.BaseNotesActivity.Companion.ACTION_RESTORE
import panama.android.notes.BaseNotesActivity.Companion.EXTRA_CATEGORY_NUM
import panama.android.notes.BaseNotesActivity.Companion.EXTRA_ENTRY_ID
import panama.android.notes.BaseNotesActivity.Companion.EXTRA_SORTORDER
import panama.android.notes.customviews.CustomSearchView
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntriesFilter
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.model.NavigationItem

/** Robolectric drops the URI grants an activity hands out; this shadow keeps them for a test to read. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class GrantRecordingShadow : ShadowContextImpl() {
    /**
     * Replaces ContextImpl.grantUriPermission: each granted URI is added to the list, and the
     * package and mode flags are ignored.
     */
    @Implementation
    protected fun grantUriPermission(toPackage: String, uri: Uri, modeFlags: Int) {
        grants += uri
    }

    companion object {
        /**
         * Lives in the companion, so it outlives a single test; a test that reads it must clear it
         * first.
         */
        val grants = mutableListOf<Uri>()
    }
}

/** The main screen as the launcher starts it: list, drawer, menu, selection actions, intents, vault. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class OverviewActivityTest {

    /**
     * These are getters, not stored values, because each test runs with a new App and its own
     * repository and prefs.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val repo get() = app.entryRepository.get()
    private val prefs get() = app.prefs
    /**
     * Set by start() and used by tests to drive the lifecycle, recreate the activity or deliver
     * new intents.
     */
    private lateinit var controller: ActivityController<OverviewActivity>

    @Before
    fun setUp() {
        // one Application per process on a device; here each test has its own, so the factory
        // that hands it to AndroidViewModels must not keep the one of an earlier test
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // FileProvider keeps the folders of the first test that shared a file; each test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Long.MAX_VALUE keeps the backup-folder hint postponed; only the hint test sets it back
        // to 0.
        prefs.postponeMissingBackupFolderHintUntilMillis = Long.MAX_VALUE
        // Exact alarms are allowed by default; the alarm-permission test turns this off itself.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }


    /**
     * Saves an entry with one unchecked section directly, bypassing the UI, and returns what save
     * returns, which tests later pass to stored().
     */
    private fun note(title: String, text: String = "", flags: Long = 0L, category: Int = 0, remind: Long = 0L) =
        runBlocking {
            repo.save(Entry().apply {
                this.title = title
                sections = listOf(Entry.Section(text, false, false))
                this.flags = FlagsWrapper(flags)
                categoryNum = category
                remindMillis = remind
            })
        }

    /**
     * Reads a fresh copy by id, so a test sees the database state and not the object it saved;
     * null means the note is gone.
     */
    private fun stored(entry: Entry) = runBlocking { repo.get(entry.id) }

    /**
     * The default intent is the app's own launcher intent, as a tap on the home screen icon sends.
     */
    private fun start(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): OverviewActivity {
        controller = Robolectric.buildActivity(OverviewActivity::class.java, intent).setup()
        idle()
        return controller.get()
    }

    /**
     * Only holders that are laid out are returned; positions not laid out are skipped without
     * error.
     */
    private fun OverviewActivity.rows(): List<View> {
        idle()
        val list = views.listview
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun OverviewActivity.titles() = rows().map { it.findViewById<TextView>(R.id.title)!!.text.toString() }

    /**
     * Opens the drawer without animation so its rows are laid out after one idle.
     */
    private fun OverviewActivity.nav(title: String): View {
        views.drawerLayout.openDrawer(views.navigationDrawer, false)
        idle()
        val list = views.navigationList
        // Position 0 is skipped; first() fails the test if no entry has the given title.
        return (1 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .first { it.findViewById<TextView>(R.id.title)!!.text == title }
    }

    private fun OverviewActivity.menuClick(id: Int) {
        idle()
        // performIdentifierAction returns false when no item handles the id, so the assertion
        // catches a missing or disabled menu item.
        assertTrue(views.toolbar.menu.performIdentifierAction(id, 0))
        idle()
    }

    /**
     * The action-mode bar shows the selection actions as buttons with the menu item ids; the others are
     * in its overflow menu, a list in a popup window.
     */
    private fun OverviewActivity.actionClick(id: Int) {
        idle()
        val button = window.decorView.findViewById<View>(id)
        // Actions that fit on the bar are views with the menu item's id in the window.
        if (button != null) {
            button.performClick()
        } else {
            val overflow = ArrayList<View>().also {
                // The overflow button has no fixed id here, so it is found by the content
                // description appcompat gives it.
                window.decorView.findViewById<View>(androidx.appcompat.R.id.action_mode_bar)!!.findViewsWithText(it, getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            }
            overflow.single().performClick()
            idle()
            // The overflow popup is a separate window outside the activity's view tree;
            // WindowManagerGlobal's root views are the only way to reach it.
            val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()) as List<*>
            fun View.lists(): List<ListView> =
                if (this is ListView) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).lists() } }.orEmpty()
            // The last root view holding a ListView is the one opened most recently, the overflow
            // popup.
            val list = windows.filterIsInstance<View>().flatMap { it.lists() }.last()
            // Menu items in the popup are matched by id, not by position, so the order of the
            // overflow does not matter.
            val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == id }
            list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
        }
        idle()
    }

    private fun OverviewActivity.undo() {
        // The snackbar appears only after the background change completes, so this waits for its
        // action button.
        waitUntil { findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
    }

    /**
     * Fails the test if the latest dialog was dismissed before it was read.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    private fun androidx.appcompat.app.AlertDialog.click(which: Int) {
        getButton(which).performClick()
        // Idles after the click so the work the dialog posts, and a dialog it may open, has
        // happened.
        idle()
    }

    private fun OverviewActivity.dialogFragment(tag: String): androidx.appcompat.app.AlertDialog {
        idle()
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as androidx.appcompat.app.AlertDialog
    }

    /**
     * Categories are looked up by title; first() fails the test if none matches.
     */
    private fun categoryNum(title: String) = CategoryRepository(app, prefs).getAll().first { it.title == title }.num

    @Test
    fun startShowsNotesOfLastNavigationItemOrEmptyHint() {
        // Set before start, so the screen opens the archive it remembered.
        prefs.currentNavigationNum = NavigationItem.NUM_ARCHIVE
        // An ordinary note is not in the archive, so the archive first shows its empty hint.
        note("plain")
        val a = start()
        assertEquals("Archive", a.title.toString())
        waitUntil { a.views.emptyHint.visibility == View.VISIBLE }

        // A note archived after start appears without any action by the test, because the list
        // follows the database.
        note("old", flags = FlagsWrapper.FLAG_ARCHIVE)
        waitUntil { a.titles() == listOf("old") }
        assertEquals(View.GONE, a.views.emptyHint.visibility)
    }

    @Test
    fun drawerSwitchesListsAndOpensOtherScreens() {
        val work = categoryNum("Work")
        note("w", category = work)
        note("t", flags = FlagsWrapper.FLAG_TRASH)
        // A reminder one hour ahead (3,600,000 ms), so the note appears in Reminders.
        note("r", remind = System.currentTimeMillis() + 3_600_000)
        val a = start()
        // All notes shows the newest first and leaves out the trashed "t".
        waitUntil { a.titles() == listOf("r", "w") }

        a.nav("Work").performClick()
        waitUntil { a.titles() == listOf("w") }
        assertEquals("Work", a.title.toString())
        a.nav("Reminders").performClick()
        waitUntil { a.titles() == listOf("r") }
        a.nav("Trash").performClick()
        waitUntil { a.titles() == listOf("t") }
        // The trash offers no add button.
        assertTrue(a.views.btAdd.isOrWillBeHidden)
        assertEquals(NavigationItem.NUM_TRASH, prefs.currentNavigationNum)

        // The manage button inside the Categories entry opens the category settings, not the
        // category.
        a.nav("Categories").findViewById<View>(R.id.manage)!!.performClick()
        assertEquals(CategorySettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.nav("Add category").performClick()
        assertEquals(CategorySettingsActivity.ACTION_ADD_CATEGORY, shadowOf(a).nextStartedActivity.action)
        a.nav("Backups").performClick()
        assertEquals(BackupsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.nav("Settings").performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.nav("About").performClick()
        idle()
        // The About dialog's message is compared with a fixed version string.
        assertEquals("17.0.0", latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun searchNarrowsListAndCollapseRestoresMenuAndAddButton() {
        note("milk")
        note("bread", text = "and butter")
        val a = start()
        val menu = a.views.toolbar.menu
        val search = menu.findItem(R.id.menu_search)
        search.expandActionView()
        idle()
        // While searching, the sort-order item and the add button are hidden.
        assertFalse(menu.findItem(R.id.menu_sortorder).isVisible)
        assertTrue(a.views.btAdd.isOrWillBeHidden)

        (search.actionView as CustomSearchView).setQuery("butt", false)
        waitUntil { a.titles() == listOf("bread") }

        search.collapseActionView()
        // Collapsing the search brings back the full list, the menu item and the add button.
        waitUntil { a.titles() == listOf("bread", "milk") }
        assertTrue(a.views.toolbar.menu.findItem(R.id.menu_sortorder).isVisible)
        assertTrue(a.views.btAdd.isOrWillBeShown)
    }

    @Test
    fun sortOrderGroupingAndCompactChangeListAndAreRemembered() {
        val work = categoryNum("Work")
        note("b")
        note("a", text = "some text", category = work)
        note("c")
        val a = start()
        // The default order is newest first: saved b, a, c, shown c, a, b.
        waitUntil { a.titles() == listOf("c", "a", "b") }

        a.menuClick(R.id.menu_sortorder_alphabetically)
        waitUntil { a.titles() == listOf("a", "b", "c") }
        a.menuClick(R.id.menu_group_by_category)
        // Grouped by category, the two notes without a category come first, then "a" from Work,
        // each group sorted alphabetically.
        waitUntil { a.titles() == listOf("b", "c", "a") }
        a.menuClick(R.id.menu_display_overview_compact)
        // Compact hides the text view; row 2 is "a", the only note with text.
        waitUntil { a.rows()[2].findViewById<View>(R.id.text)!!.visibility == View.GONE }

        controller.pause().stop().destroy()
        // A fresh start restores order, grouping and compact mode from the settings.
        val again = start()
        waitUntil { again.titles() == listOf("b", "c", "a") }
        val menu = again.views.toolbar.menu
        assertTrue(menu.findItem(R.id.menu_sortorder_alphabetically).isChecked)
        assertTrue(menu.findItem(R.id.menu_group_by_category).isChecked)
        assertTrue(menu.findItem(R.id.menu_display_overview_compact).isChecked)
    }

    @Test
    fun addButtonAndRowTapOpenNoteActivity() {
        val work = categoryNum("Work")
        val n = note("n", category = work)
        val a = start()
        // The Work list is opened so the add button passes that category to the new note.
        a.nav("Work").performClick()
        waitUntil { a.titles() == listOf("n") }

        a.views.btAdd.performClick()
        val add = shadowOf(a).nextStartedActivity
        assertEquals(NoteActivity::class.java.name, add.component!!.className)
        assertEquals(ACTION_ADD_ENTRY, add.action)
        // The fallback of -100 makes the check fail if the extra is missing.
        assertEquals(work, add.getIntExtra(EXTRA_CATEGORY_NUM, -100))

        a.rows()[0].performClick()
        val open = shadowOf(a).nextStartedActivity
        // A tap on a row opens that note for editing by its id.
        assertEquals(ACTION_EDIT_ENTRY, open.action)
        assertEquals(n.id, open.getStringExtra(EXTRA_ENTRY_ID))
    }

    @Test
    fun selectedNotesGoToTrashAndArchiveAndComeBackWithUndo() {
        val x = note("x")
        val y = note("y")
        val a = start()
        waitUntil { a.titles() == listOf("y", "x") }

        // A long press starts selection mode on "x", and its card shows as checked.
        a.rows()[1].performLongClick()
        idle()
        assertTrue((a.rows()[1] as com.google.android.material.card.MaterialCardView).isChecked)
        a.actionClick(R.id.menu_trash)
        waitUntil { a.titles() == listOf("y") }
        assertTrue(stored(x)!!.isInTrash)
        // The undo restores the trashed note in the database as well as in the list.
        a.undo()
        waitUntil { a.titles() == listOf("y", "x") }
        assertFalse(stored(x)!!.isInTrash)

        a.rows()[0].performLongClick()
        a.actionClick(R.id.menu_archive)
        waitUntil { a.titles() == listOf("x") && stored(y)!!.isInArchive }
    }

    @Test
    fun changedCategoryAndReminderShowInTheRowAtOnce() {
        val n = note("Garden plan")
        val a = start()
        waitUntil { a.titles() == listOf("Garden plan") }
        // The row colour is read from the background of the note view inside the row.
        fun rowColor() = (a.rows()[0].findViewById<View>(R.id.note)!!.background as ColorDrawable).color

        a.rows()[0].performLongClick()
        a.actionClick(R.id.menu_change_category)
        val categories = a.dialogFragment("category_picker").findViewById<ListView>(R.id.listview)!!
        // Picks the third category; the check below takes the same index from the repository,
        // relying on the picker listing categories in repository order.
        categories.performItemClick(null, 2, categories.adapter.getItemId(2))
        val personal = a.categoryRepository.getAll()[2]
        // Both the stored category and the row colour must change, the latter without reopening
        // the screen.
        waitUntil { stored(n)!!.categoryNum == personal.num && rowColor() == personal.color }

        a.rows()[0].performLongClick()
        a.actionClick(R.id.menu_reminder)
        val reminder = a.supportFragmentManager.findFragmentByTag("reminder") as DialogFragment
        reminder.dialog!!.findViewById<View>(R.id.date)!!.performClick()
        idle()
        (reminder.childFragmentManager.findFragmentByTag("date") as MaterialDatePicker<*>).requireView()
            .findViewById<View>(com.google.android.material.R.id.confirm_button)!!.performClick()
        (reminder.dialog as androidx.appcompat.app.AlertDialog).click(Dialog.BUTTON_POSITIVE)
        // The row footer that shows a reminder becomes visible once the reminder is saved.
        waitUntil { stored(n)!!.remindMillis > 0 && a.rows()[0].findViewById<View>(R.id.footer)!!.visibility == View.VISIBLE }
    }

    @Test
    @Config(shadows = [GrantRecordingShadow::class])
    fun sharingANoteGrantsReadingOnlyItsOwnPictures() {
        // The grant list is shared across tests, so it starts empty here.
        GrantRecordingShadow.grants.clear()
        note("words", "plain text")
        val a = start()
        // The picture file is created first, and then a note that names it as an attachment is
        // saved directly.
        a.attachmentManager.createAttachment("pic.jpg", "picture".byteInputStream())
        runBlocking { repo.save(Entry().apply { title = "pics"; sections = listOf(Entry.Section("", false, false)); attachments = arrayListOf("pic.jpg") }) }
        waitUntil { a.titles().size == 2 }
        fun share(title: String): Intent {
            a.rows().first { it.findViewById<TextView>(R.id.title)!!.text == title }.performLongClick()
            a.actionClick(R.id.menu_share)
            // Share starts a chooser, and the actual send intent is inside it as EXTRA_INTENT.
            return shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        }

        val picture = share("pics").getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The picture's URI is granted to the receiving app.
        assertTrue(GrantRecordingShadow.grants.contains(picture))
        GrantRecordingShadow.grants.clear()
        // a later share of a note without pictures grants nothing, not the earlier pictures again
        assertEquals("words\nplain text", share("words").getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(emptyList<Uri>(), GrantRecordingShadow.grants)
    }

    @Test
    fun deleteForGoodAsksFirst() {
        val t = note("t", flags = FlagsWrapper.FLAG_TRASH)
        prefs.currentNavigationNum = NavigationItem.NUM_TRASH
        val a = start()
        waitUntil { a.titles() == listOf("t") }
        a.rows()[0].performLongClick()
        // Delete for good only opens a confirmation; the note stays stored until it is confirmed.
        a.actionClick(R.id.menu_delete)
        assertNotNull(stored(t))
        (latestDialog() as android.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitUntil { a.titles().isEmpty() && stored(t) == null }
    }

    @Test
    fun swipeFollowsTheSettingAndDragSavesTheManualOrder() {
        val a1 = note("a")
        note("b")
        val a = start()
        waitUntil { a.titles() == listOf("b", "a") }
        val list = a.views.listview
        // The ItemTouchHelper adds itself as an item decoration, which is how it is found on the
        // list.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // Its callback is private; the test reads it by reflection to call onSwiped and read the
        // movement flags.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        fun holder(position: Int): RecyclerView.ViewHolder = list.findViewHolderForAdapterPosition(position)!!

        // press "b", hold, move it one row down, lift
        val row = holder(0).itemView
        val x = row.width / 2f
        // All events of one gesture share this down time.
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, row.height / 2f)
        // Holding past the long-press timeout starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // Six moves of a quarter row each take the finger from half a row to two rows down, past
        // the second row.
        for (step in 1..6) {
            touch(MotionEvent.ACTION_MOVE, row.height / 2f + step * row.height / 4f)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // Lifting the finger ends the drag, and the extra second lets the drop animation finish.
        touch(MotionEvent.ACTION_UP, row.height * 2f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { a.titles() == listOf("a", "b") }
        // A drag started by a long press leaves no row selected.
        assertTrue(a.rows().none { (it as com.google.android.material.card.MaterialCardView).isChecked })
        // the order is saved in the background after the drop
        waitUntil { runBlocking { repo.getAll() }.sortedByDescending { it.order }.map { it.title } == listOf("a", "b") }

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_swipe_action", "archive").commit()
        // The swipe is sent straight to the callback, which acts on the setting just changed.
        callback.onSwiped(holder(0), ItemTouchHelper.START)
        waitUntil { a.titles() == listOf("b") && stored(a1)!!.isInArchive }

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_swipe_action", "none").commit()
        // ItemTouchHelper packs directions per state, eight bits each; bits 8 to 15 are the swipe
        // directions, so 0 means swiping is off with the setting "none".
        assertEquals(0, callback.getMovementFlags(list, holder(0)) and (0xff shl 8))
    }

    @Test
    fun emptyTrashRemovesOnlyTrashAndExportSharesZipOfShownNotes() {
        note("keep", text = "kept text")
        note("gone", flags = FlagsWrapper.FLAG_TRASH)
        prefs.currentNavigationNum = NavigationItem.NUM_TRASH
        val a = start()
        waitUntil { a.titles() == listOf("gone") }
        // Emptying the trash asks first, and only the positive button deletes.
        a.menuClick(R.id.menu_empty_trash)
        (latestDialog() as androidx.appcompat.app.AlertDialog).click(Dialog.BUTTON_POSITIVE)
        waitUntil { a.titles().isEmpty() }
        // Only the trashed note is removed; "keep" stays in the database.
        assertEquals(listOf("keep"), runBlocking { repo.getAll() }.map { it.title })

        a.nav("All notes").performClick()
        a.menuClick(R.id.menu_export)
        // The export is built in the background, so this polls for the share to start.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/zip", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("panama.android.notes.fileprovider", uri.authority)
        // The file is read by taking the URI path as relative to filesDir.
        val html = ZipInputStream(File(a.filesDir, uri.path!!).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.first { it.name.endsWith("index.html") }
            zip.readBytes().decodeToString()
        }
        assertTrue(html.contains("kept text"))
        // The trashed note is gone, so the export holds only the notes shown in All notes.
        assertFalse(html.contains("gone"))
    }

    @Test
    fun backupFolderHintCanBePostponedOrAnswered() {
        // A value of 0 makes the backup-folder hint due at start.
        prefs.postponeMissingBackupFolderHintUntilMillis = 0L
        note("n")
        val a = start()
        val hint = latestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(hint.findViewById<TextView>(android.R.id.message)!!.text.contains(a.getString(R.string.backups_folder_not_set_message)))
        // The negative button postpones the hint and counts the postponement.
        hint.click(Dialog.BUTTON_NEGATIVE)
        assertEquals(1, prefs.postponeMissingBackupFolderHintCount)
        controller.pause().resume()
        idle()
        // A pause and resume right after postponing do not show the hint again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        prefs.postponeMissingBackupFolderHintUntilMillis = 0L
        controller.pause().resume()
        waitUntil { ShadowDialog.getLatestDialog().isShowing }
        (latestDialog() as androidx.appcompat.app.AlertDialog).click(Dialog.BUTTON_POSITIVE)
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.action)
        // The provider is registered under the authority used in the folder's tree URI.
        Robolectric.setupContentProvider(FolderProvider::class.java, "test.folders")
        val folder = DocumentsContract.buildTreeDocumentUri("test.folders", "notes")
        // Returns the picked folder as the result of the picker request.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(folder))
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        // Once the folder is accepted, the hint closes and the folder is saved in prefs.
        assertEquals(folder, prefs.backupFolderUri)
    }

    /** A document tree that exists and takes new files, as a folder picked on a device does. */
    class FolderProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row for any URI, filling only the columns asked for: a directory with the id
         * "notes" that allows creating files; all other columns are null.
         */
        override fun query(uri: Uri, columns: Array<String>?, s: String?, args: Array<String>?, order: String?) =
            MatrixCursor(columns).apply {
                addRow(columns!!.map {
                    when (it) {
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID -> "notes"
                        DocumentsContract.Document.COLUMN_MIME_TYPE -> DocumentsContract.Document.MIME_TYPE_DIR
                        DocumentsContract.Document.COLUMN_FLAGS -> DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE
                        else -> null
                    }
                })
            }
        /**
         * The remaining operations do nothing: no type, no insert, and nothing deleted or updated.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, args: Array<String>?) = 0
    }

    @Test
    fun navCategoryIntentOpensCategoryInSortOrderAndRestoreReportsItsResult() {
        val work = categoryNum("Work")
        note("b", category = work)
        note("a", category = work)
        note("other")
        // The intent names both the category and the sort order to open with.
        val a = start(Intent(app, OverviewActivity::class.java).setAction(ACTION_NAV_CATEGORY)
            .putExtra(EXTRA_CATEGORY_NUM, work).putExtra(EXTRA_SORTORDER, EntriesFilter.SORT_ORDER_ALPHABETICALLY))
        assertEquals("Work", a.title.toString())
        waitUntil { a.titles() == listOf("a", "b") }
        // The sort order from the intent is also saved as the current one.
        assertEquals(EntriesFilter.SORT_ORDER_ALPHABETICALLY, prefs.currentSortOrder)

        // A file whose content is not a backup, so the restore must fail.
        val junk = File(app.cacheDir, "junk.zip").apply { writeText("no backup") }
        // The restore intent is delivered to the running activity, as when it is already open.
        controller.newIntent(Intent(app, OverviewActivity::class.java).setAction(ACTION_RESTORE).setData(Uri.fromFile(junk)))
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Restore failed") == true }
        // After the failure the busy overlay is hidden again.
        assertEquals(View.GONE, a.views.busyOverlay.visibility)
    }

    @Test
    fun alarmPermissionIsRequestedAndRemindersRescheduledWhenGranted() {
        // With exact alarms not allowed, start asks for the permission in a dialog.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        note("r", remind = System.currentTimeMillis() + 3_600_000)
        val a = start()
        val dialog = latestDialog() as androidx.appcompat.app.AlertDialog
        dialog.click(Dialog.BUTTON_POSITIVE)
        val request = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, request.action)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // No alarm is scheduled while the permission is missing.
        assertTrue(alarms.scheduledAlarms.isEmpty())

        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Granting the permission and returning from settings reschedules the stored reminder.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null)
        waitUntil { alarms.scheduledAlarms.isNotEmpty() }
    }

    private fun OverviewActivity.enterPassword(dialog: androidx.appcompat.app.AlertDialog, vararg fields: Pair<Int, String>) {
        fields.forEach { (id, text) -> dialog.findViewById<EditText>(id)!!.setText(text) }
        dialog.click(Dialog.BUTTON_POSITIVE)
    }

    /**
     * Kotlin gives infix functions higher precedence than !=, so this reads as (flags and
     * FLAG_SECURE) != 0.
     */
    private fun OverviewActivity.isSecure() = window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    @Test
    fun vaultPasswordIsCreatedThenVaultUnlocksOnlyWithItAndLocksByMenu() {
        note("secret", flags = FlagsWrapper.FLAG_VAULT)
        note("open")
        val a = start()
        // The first visit to the vault, with no password set, asks for a new one.
        a.nav("Vault").performClick()
        a.enterPassword(a.dialogFragment("create_password_dialog"), R.id.password to "pw", R.id.password_confirmation to "pw")
        waitUntil { a.titles() == listOf("secret") }
        assertEquals("Vault", a.title.toString())
        // The window is marked secure while vault notes are shown.
        assertTrue(a.isSecure())

        a.menuClick(R.id.menu_lock_vault)
        // Locking leaves the vault and shows the other notes again.
        waitUntil { a.titles() == listOf("open") }
        assertFalse(a.vaultManager.isVaultUnlocked)
        assertFalse(a.isSecure())

        a.nav("Vault").performClick()
        val unlock = a.dialogFragment("unlock_dialog")
        a.enterPassword(unlock, R.id.password to "wrong")
        // A wrong password sets an error on the field and keeps the vault locked.
        assertNotNull(unlock.findViewById<EditText>(R.id.password)!!.error)
        assertFalse(a.vaultManager.isVaultUnlocked)
        a.enterPassword(unlock, R.id.password to "pw")
        waitUntil { a.titles() == listOf("secret") }
    }

    @Test
    fun vaultLocksInBackgroundAndForgotPasswordResetsIt() {
        note("secret", flags = FlagsWrapper.FLAG_VAULT)
        note("open")
        // The password is set with no old one, and the vault is unlocked before start, so the
        // screen opens inside it.
        app.vaultManager.setNewPassword(null, "pw")
        app.vaultManager.unlockVault("pw")
        prefs.currentNavigationNum = NavigationItem.NUM_VAULT
        val a = start()
        waitUntil { a.titles() == listOf("secret") }

        // the app goes to the background: ProcessLifecycleOwner reports the stop to App
        controller.pause().stop()
        // onStop is called directly because the test has no real process lifecycle to report the
        // stop.
        app.onStop(ProcessLifecycleOwner.get())
        assertFalse(app.vaultManager.isVaultUnlocked)
        controller.restart().resume()
        // Back in the foreground the vault stays locked, so the screen leaves it and asks to
        // unlock.
        waitUntil { a.titles() == listOf("open") }

        // The neutral button of the unlock dialog is the forgotten-password choice, and it asks
        // for confirmation.
        a.dialogFragment("unlock_dialog").click(Dialog.BUTTON_NEUTRAL)
        (latestDialog() as androidx.appcompat.app.AlertDialog).click(Dialog.BUTTON_POSITIVE)
        // The reset deletes the vault notes and clears the password.
        waitUntil { runBlocking { repo.getAllInVault() }.isEmpty() && !app.vaultManager.isPasswordSet() }
        assertEquals(listOf("open"), runBlocking { repo.getAll() }.map { it.title })
    }
}
