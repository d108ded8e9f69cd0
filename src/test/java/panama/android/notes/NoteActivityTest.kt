/*
 * Tests the note editor, NoteActivity, under Robolectric. Each test starts it with an intent
 * through startNote, edits through the real views that the holderAt helpers reach, and then checks
 * the view model, the views and what the repository stored. Saving starts when the editor pauses
 * and finishes on other threads, so tests poll with waitFor or waitUntil, which idle the main
 * looper between tries, before reading the repository. setUp must hand EntryFactory the current
 * App before any entry is made. createNote writes a stored note through the editor, for tests that
 * need an existing note to open.
 */
package panama.android.notes

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import co.paulburke.android.itemtouchhelperdemo.helper.ItemTouchHelperAdapter
import com.google.android.material.datepicker.MaterialDatePicker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import panama.android.notes.BaseNotesActivity.Companion.ACTION_ADD_ENTRY
import panama.android.notes.BaseNotesActivity.Companion.ACTION_GOTO_ENTRY
import panama.android.notes.databinding.ItemNoteFooterBinding
import panama.android.notes.databinding.ItemNoteSectionBinding
import panama.android.notes.model.EntryFactory
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.support.DateUtils

/** EntryFactory's shared instance outlives the App of one test; it is given this test's App's parts. */
internal fun injectEntryFactory() = App.appComponent.inject(EntryFactory.instance)

/**
 * Runs every task now due on the main looper; posted UI work, such as binding list rows or showing
 * dialogs, only happens when a test calls this.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Room and the view models work on other threads; polls the main looper until [what] gives a value. */
internal fun <T : Any> waitFor(tries: Int = 300, what: () -> T?): T {
    // Each try idles first, so results posted back to the main thread arrive before what is read.
    // With the defaults, 300 tries with 10 ms sleeps wait about three seconds, plus idle time,
    // before the AssertionError.
    repeat(tries) {
        idle()
        // repeat is inline, so this return leaves waitFor itself with the first non-null value,
        // not just the current lambda.
        what()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}

/** Room and the view models' coroutines finish on other threads: polls the main looper until condition holds. */
internal fun waitUntil(tries: Int = 300, condition: () -> Boolean) {
    // takeIf gives Unit when the condition holds and null otherwise, so waitFor's wait for a
    // non-null value works as a wait for a boolean.
    waitFor(tries) { Unit.takeIf { condition() } }
}

/**
 * An explicit intent for NoteActivity; only the action varies, and callers add their own extras.
 */
internal fun noteIntent(action: String): Intent =
    Intent(ApplicationProvider.getApplicationContext(), NoteActivity::class.java).setAction(action)

/**
 * setup() runs create, start, post-create, resume and makes the activity visible; the extra idle
 * lets posted work such as list binding run before the test reads views.
 */
internal fun startNote(intent: Intent): ActivityController<NoteActivity> =
    Robolectric.buildActivity(NoteActivity::class.java, intent).setup().also { idle() }

/**
 * Idles first so the RecyclerView has laid out the latest adapter changes; the !! fails the test
 * at once if that position has no laid-out holder.
 */
internal fun NoteActivity.holderAt(position: Int) = run { idle(); mListView.findViewHolderForAdapterPosition(position)!! }
/**
 * Adapter position 0 is the title row.
 */
internal fun NoteActivity.titleView(): EditText = holderAt(0).itemView.findViewById<EditText>(R.id.title)!!
/**
 * Sections start at adapter position 1, so section index i is position i + 1; row(0) is position
 * 1.
 */
internal fun NoteActivity.row(i: Int) = ItemNoteSectionBinding.bind(holderAt(i + 1).itemView)
/**
 * The footer, with the reminder buttons, is always the last adapter item.
 */
internal fun NoteActivity.footer() = ItemNoteFooterBinding.bind(holderAt(mListView.adapter!!.itemCount - 1).itemView)
/**
 * itemCount minus the title and the footer gives the number of section rows; with 3 sections
 * itemCount is 5 and indices 0 to 2 are read.
 */
internal fun NoteActivity.rowTexts() = (0 until mListView.adapter!!.itemCount - 2).map { row(it).editText.text.toString() }
/**
 * Runs the toolbar item's handler as a tap would, then idles so its posted UI updates appear.
 */
internal fun NoteActivity.menu(id: Int) = mToolbar.menu.performIdentifierAction(id, 0).also { idle() }
/**
 * The repository call is suspending, hence runBlocking; tests read a null result as "not stored
 * yet".
 */
internal fun NoteActivity.stored(id: String) = runBlocking { entryRepository.get(id) }
/**
 * The undo is the action button of the Material snackbar; the !! fails the test if no snackbar is
 * showing.
 */
internal fun Activity.clickUndo() = findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick().also { idle() }
/**
 * Finds the DialogFragment by the tag the activity shows it under; the casts fail the test if none
 * is shown or it is not an AlertDialog.
 */
internal fun NoteActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

/** Writes a note through the editor, as the app does, and returns its id. */
internal fun createNote(title: String, text: String): String {
    val controller = startNote(noteIntent(ACTION_ADD_ENTRY))
    val activity = controller.get()
    activity.titleView().setText(title)
    activity.row(0).editText.setText(text)
    // Pausing the editor is what starts the save; the id is read from the view model because the
    // note is new.
    controller.pause()
    val id = activity.viewModel.entry.id
    // The save finishes on another thread; waiting here means callers always get an id that is
    // already in the database.
    waitFor { runBlocking { activity.entryRepository.get(id) } }
    controller.stop().destroy()
    return id
}

/**
 * Each test gets its own App under this runner, which is why setUp injects the EntryFactory again
 * before every test.
 */
@RunWith(RobolectricTestRunner::class)
class NoteActivityTest {

    @Before
    fun setUp() = injectEntryFactory()

    @Test
    fun newNoteInACategoryIsSavedWhenLeavingAndAnEmptyOneIsDiscarded() {
        // The category number travels as an extra; the new note must take it and show that
        // category's colour.
        val controller = startNote(noteIntent(ACTION_ADD_ENTRY).putExtra(BaseNotesActivity.EXTRA_CATEGORY_NUM, 3))
        val activity = controller.get()
        // The colour expected is the one the category repository gives for number 3.
        val work = activity.categoryRepository.getCategoryOrDefault(3)
        assertEquals(work.color, (activity.mBackgroundView.background as ColorDrawable).color)
        // A new note puts the focus in its first section, not the title.
        assertTrue(activity.row(0).editText.isFocused)

        activity.titleView().setText("Groceries")
        activity.row(0).editText.setText("milk")
        // Leaving the editor saves the note; there is no explicit save step.
        controller.pause()
        // singleOrNull keeps the poll going until exactly one note is stored.
        val saved = waitFor { runBlocking { activity.entryRepository.getAll() }.singleOrNull() }
        assertEquals("Groceries", saved.title)
        assertEquals("milk", saved.sections[0].text)
        assertEquals(3, saved.categoryNum)
        controller.stop().destroy()

        // A second new note that gets no text is left at once.
        val empty = startNote(noteIntent(ACTION_ADD_ENTRY))
        empty.pause().stop().destroy()
        // The sleep gives a background save, if one started, time to land before the count.
        Thread.sleep(100)
        // The repository is shared, so the first activity's repository also sees anything the
        // second editor saved.
        assertEquals(1, runBlocking { activity.entryRepository.getAll() }.size)
    }

    @Test
    fun sharedTextBecomesANoteThatOpensByIdAndAnUnknownActionFinishes() {
        // A plain-text share becomes a new note: the subject is its title and the text is its one
        // section.
        val shared = noteIntent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Link").putExtra(Intent.EXTRA_TEXT, "https://example.org")
        val controller = startNote(shared).pause()
        val id = controller.get().viewModel.entry.id
        // Waits until the shared note is stored, so that opening it by id below finds it.
        waitFor { controller.get().stored(id) }
        controller.stop().destroy()

        val activity = startNote(noteIntent(ACTION_GOTO_ENTRY).putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, id)).get()
        assertEquals("Link", activity.titleView().text.toString())
        assertEquals(listOf("https://example.org"), activity.rowTexts())

        // An action the editor does not handle makes it finish during onCreate; create() alone is
        // enough to see that.
        assertTrue(Robolectric.buildActivity(NoteActivity::class.java, noteIntent("other")).create().get().isFinishing)
    }

    @Test
    fun checklistConvertCheckSplitJoinRemoveAndDrag() {
        val activity = startNote(noteIntent(ACTION_ADD_ENTRY)).get()
        // Three lines in one text section become three checklist items below.
        activity.row(0).editText.setText("milk\neggs\nbread")
        activity.menu(R.id.menu_checklist)
        assertEquals(listOf("milk", "eggs", "bread"), activity.rowTexts())
        assertEquals(View.VISIBLE, activity.row(0).checkbox.visibility)

        // Ticking the checkbox of "eggs" sets checked on section 1 in the view model.
        activity.row(1).checkbox.performClick()
        assertTrue(activity.viewModel.sections.value[1].checked)

        // Enter in the middle of "milk" splits the item; the cursor goes to the new one
        activity.row(0).editText.apply { setSelection(2); text!!.insert(2, "\n") }
        assertEquals(listOf("mi", "lk", "eggs", "bread"), activity.rowTexts())
        // After the split, the focus moves to the new item holding "lk".
        assertTrue(activity.row(1).editText.isFocused)

        // Backspace at the start of "lk" joins it to the previous item
        activity.row(1).editText.apply { setSelection(0); dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) }
        assertEquals(listOf("milk", "eggs", "bread"), activity.rowTexts())
        // After the join, the cursor sits where the two parts met: after "mi", at offset 2.
        assertEquals(2, activity.row(0).editText.selectionStart)

        // Removes "bread", which leaves "milk" and "eggs".
        activity.row(2).btRemove.performClick()
        val adapter = activity.mListView.adapter as ItemTouchHelperAdapter
        // Adapter positions 1 and 2 are sections 0 and 1, so this moves "milk" below "eggs";
        // onClearView ends the drag as the touch helper would, and the new order reaches the view
        // model.
        adapter.onItemMove(1, 2)
        adapter.onClearView()
        assertEquals(listOf("eggs", "milk"), activity.viewModel.sections.value.map { it.text })

        activity.menu(R.id.menu_checklist)
        // Turning the checklist back into text joins the items with newlines; "eggs", ticked
        // earlier, comes out in parentheses.
        assertEquals(listOf("(eggs)\nmilk"), activity.rowTexts())
        assertEquals(View.GONE, activity.row(0).checkbox.visibility)
    }

    @Test
    fun checkedToBottomSortUncheckAllAndDeleteCheckedWithUndo() {
        // the setting gives a new note "move checked to bottom"
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
            .edit().putString("prefs_default_list_behavior", "bottom").commit()
        // The commit above is synchronous, so the setting is already stored when the editor reads
        // it.
        val activity = startNote(noteIntent(ACTION_ADD_ENTRY)).get()
        activity.row(0).editText.setText("c\nb\na")
        activity.menu(R.id.menu_checklist)
        // Converting keeps the line order: c, b, a.
        assertEquals(listOf("c", "b", "a"), activity.rowTexts())
        // Ticking "c" moves it below the unticked items, so the order becomes b, a, c.
        activity.row(0).checkbox.performClick()
        assertEquals(listOf("b", "a", "c"), activity.rowTexts())

        // Sorting gives a, b, c, and the undo brings back b, a, c.
        activity.menu(R.id.menu_sort)
        assertEquals(listOf("a", "b", "c"), activity.rowTexts())
        activity.clickUndo()
        assertEquals(listOf("b", "a", "c"), activity.rowTexts())

        // Row 2 is the ticked "c"; unchecking all clears it, and the undo ticks it again.
        activity.menu(R.id.menu_uncheck_all)
        assertFalse(activity.row(2).checkbox.isChecked)
        activity.clickUndo()
        assertTrue(activity.row(2).checkbox.isChecked)

        // Deleting ticked items removes only "c"; the undo puts it back at the end.
        activity.menu(R.id.menu_delete_checked)
        assertEquals(listOf("b", "a"), activity.rowTexts())
        activity.clickUndo()
        assertEquals(listOf("b", "a", "c"), activity.rowTexts())

        // the menu item turns it off: a checked item stays in place
        activity.menu(R.id.menu_checked_to_bottom)
        // Ticking "b" with the setting off leaves the order b, a, c.
        activity.row(0).checkbox.performClick()
        assertEquals(listOf("b", "a", "c"), activity.rowTexts())
    }

    @Test
    fun revertCategoryAndTextSize() {
        // The note is stored as "Title" and "text", and the revert goes back to that state.
        val id = createNote("Title", "text")
        val controller = startNote(noteIntent(ACTION_GOTO_ENTRY).putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, id))
        val activity = controller.get()

        activity.titleView().setText("Changed")
        // Revert restores the note as it was when opened and offers an undo that brings the edit
        // back.
        activity.menu(R.id.menu_revert)
        assertEquals("Title", activity.titleView().text.toString())
        activity.clickUndo()
        assertEquals("Changed", activity.titleView().text.toString())

        activity.menu(R.id.menu_category)
        val categories = activity.dialog("category").findViewById<android.widget.ListView>(R.id.listview)!!
        // Picks the second category; the check below takes the same index from the repository,
        // relying on the dialog listing categories in repository order.
        categories.performItemClick(null, 1, categories.adapter.getItemId(1))
        idle()
        val important = activity.categoryRepository.getAll()[1]
        assertEquals(important.color, (activity.mBackgroundView.background as ColorDrawable).color)

        activity.menu(R.id.menu_text_size)
        val sizes = activity.dialog("text_size").listView
        // The dialog position is taken from the index of "huge" in the values array, so the test
        // relies on the dialog showing its items in that array's order.
        val huge = activity.resources.getStringArray(R.array.prefs_font_size_values).indexOf("huge")
        sizes.performItemClick(null, huge, 0)
        idle()
        // The text size applies to the section rows at once; both sides are in pixels.
        assertEquals(activity.resources.getDimension(R.dimen.text_size_huge), activity.row(0).editText.textSize)

        controller.pause()
        // Waits for the version with the edited title, since a stored version with "Title" already
        // exists from createNote.
        val stored = waitFor { activity.stored(id)?.takeIf { it.title == "Changed" } }
        // Category and text size are saved with the note, the size as a flag value.
        assertEquals(important.num, stored.categoryNum)
        assertEquals("huge", stored.flags.textSize)

        // edits after a revert leave the note as it was opened, so a second revert still brings it back
        controller.resume()
        activity.menu(R.id.menu_revert)
        activity.row(0).editText.setText("edited")
        activity.menu(R.id.menu_revert)
        // The second revert goes back to the section text stored when the note was opened, not to
        // the state after the first revert.
        assertEquals("text", activity.row(0).editText.text.toString())
    }

    @Test
    fun dialogsOpenWhenTheEditorIsRecreatedCloseAndTheNoteStays() {
        val controller = startNote(noteIntent(ACTION_ADD_ENTRY))
        controller.get().titleView().setText("Kept")
        // Two dialogs are left open: the category picker and, through the footer, the reminder
        // dialog.
        controller.get().menu(R.id.menu_category)
        controller.get().footer().btSetReminder.performClick()
        idle()

        // After recreate neither dialog fragment exists, while the unsaved title survives in the
        // recreated editor.
        controller.recreate()
        idle()
        val activity = controller.get()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("category"))
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("reminder"))
        assertEquals("Kept", activity.titleView().text.toString())
    }

    @Test
    fun reminderWithRepeatIsScheduledChangedAndRemovedAndPinPostsNotification() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Exact alarms are allowed and notifications granted, so the reminder can be scheduled and
        // the pin can post.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val id = createNote("Call", "mum")
        val controller = startNote(noteIntent(ACTION_GOTO_ENTRY).putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, id))
        val activity = controller.get()
        val alarms = shadowOf(app.getSystemService(android.app.AlarmManager::class.java))

        activity.footer().btSetReminder.performClick()
        idle()
        val reminder = activity.supportFragmentManager.findFragmentByTag("reminder") as DialogFragment
        // The date field opens a MaterialDatePicker in the reminder dialog's child fragment
        // manager under the tag "date".
        reminder.dialog!!.findViewById<View>(R.id.date)!!.performClick()
        idle()
        val date = reminder.childFragmentManager.findFragmentByTag("date") as MaterialDatePicker<*>
        // Confirming accepts the date the picker opens with.
        date.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button)!!.performClick()
        reminder.dialog!!.findViewById<View>(R.id.repeat_mode)!!.performClick()
        idle()
        // Position 4 of the repeat picker; the wait below shows it is stored as weekly.
        activity.dialog("repeat_mode_picker").listView.performItemClick(null, 4, 0)
        idle()
        (reminder.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        val set = waitFor { activity.stored(id)?.takeIf { it.remindRepeatMode == DateUtils.REPEAT_MODE_WEEKLY } }
        // The stored reminder time is in the future and is exactly the trigger time of the next
        // scheduled alarm.
        assertTrue(set.remindMillis > System.currentTimeMillis())
        assertEquals(set.remindMillis, alarms.nextScheduledAlarm!!.triggerAtMs)
        assertEquals(View.VISIBLE, activity.footer().reminderContainer.visibility)
        // The footer shows the reminder label that dateUtil builds from the stored time.
        assertEquals(activity.dateUtil.createReminderLabel(set.remindMillis), activity.footer().btReminder.text.toString())

        // change the repeat mode to daily; the picker opens at weekly
        activity.footer().btReminder.performClick()
        idle()
        (activity.supportFragmentManager.findFragmentByTag("reminder") as DialogFragment).dialog!!
            .findViewById<View>(R.id.repeat_mode)!!.performClick()
        idle()
        // The repeat picker opens with the stored mode, weekly at position 4, already checked.
        assertEquals(4, activity.dialog("repeat_mode_picker").listView.checkedItemPosition)
        // Position 1 is daily, as the wait after the positive button shows.
        activity.dialog("repeat_mode_picker").listView.performItemClick(null, 1, 0)
        idle()
        activity.dialog("reminder").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.stored(id)?.takeIf { it.remindRepeatMode == DateUtils.REPEAT_MODE_DAILY } }

        activity.footer().btRemoveReminder.performClick()
        // the footer is bound again when the saved note comes back from the database
        waitFor { activity.footer().btSetReminder.takeIf { it.visibility == View.VISIBLE } }

        activity.menu(R.id.menu_pin)
        // Pinning is stored together with the removed reminder, whose time is then 0.
        waitFor { activity.stored(id)?.takeIf { it.isPinned && it.remindMillis == 0L } }
        // The pin posts one notification, and no alarm is left scheduled for the removed reminder.
        assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.size)
        assertEquals(null, alarms.nextScheduledAlarm)
    }

    @Test
    fun trashFromTheEditorMovesTheNoteInTheOverview() {
        // a new note, never saved, trashed at once
        val activity = startNote(noteIntent(ACTION_ADD_ENTRY)).get()
        activity.titleView().setText("Quick memo")
        val id = activity.viewModel.entry.id
        // Trash is chosen on a note that has not yet been saved.
        activity.mToolbar.menu.performIdentifierAction(R.id.menu_trash, 0)
        // the overview is started only once the note is saved, so it finds the note
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null || activity.stored(id) != null)

        // The start of the overview arrives once the save is done, so this polls for it.
        val handOver = waitFor { shadowOf(activity).nextStartedActivity }
        assertTrue(activity.isFinishing)
        // The editor hands the deletion to the overview with ACTION_DELETE_ENTRY and finishes.
        assertEquals(OverviewActivity::class.java.name, handOver.component!!.className)
        assertEquals(BaseNotesActivity.ACTION_DELETE_ENTRY, handOver.action)
        assertEquals("Quick memo", activity.stored(id)?.title)
        // Running the overview with that intent is what moves the note to the trash.
        Robolectric.buildActivity(OverviewActivity::class.java, handOver).setup()
        waitFor { activity.stored(id)?.takeIf { it.isInTrash } }
    }

    @Test
    fun aVaultNoteAsksToUnlockTheVault() {
        val id = createNote("Secret", "pin 1234")
        // A fresh editor only serves to reach the vault manager and the repository.
        val first = startNote(noteIntent(ACTION_ADD_ENTRY)).get()
        // A password is set with no old one, and the vault is locked straight away.
        first.vaultManager.setNewPassword(null, "pw")
        first.vaultManager.lockVaultImmediately()
        // The stored note is flagged as a vault note and saved again, so it is now protected.
        runBlocking { first.entryRepository.save(first.stored(id)!!.apply { setFlag(FlagsWrapper.FLAG_VAULT) }) }

        val intent = noteIntent(ACTION_GOTO_ENTRY).putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, id)
        val controller = startNote(intent)
        // While the vault is locked the list stays invisible.
        assertEquals(View.INVISIBLE, controller.get().mListView.visibility)
        // nothing of the note is loaded before the vault is unlocked
        assertEquals("", controller.get().viewModel.titleText.value)
        // recreated (e.g. rotated) while asking, the editor asks again
        controller.recreate()
        idle()
        val activity = controller.get()
        assertEquals(View.INVISIBLE, activity.mListView.visibility)
        // The editor shows its unlock dialog under the tag "unlock".
        val unlock = activity.dialog("unlock")
        unlock.findViewById<EditText>(R.id.password)!!.setText("pw")
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.vaultManager.isVaultUnlocked)
        // unlocked, the editor opens again, now with the note
        assertTrue(activity.isFinishing)
        // The editor finishes and starts itself again with an intent for the same component.
        val reopened = shadowOf(activity).nextStartedActivity
        assertEquals(intent.component, reopened.component)
        // The restarted editor, with the vault now unlocked, loads and shows the note's title.
        assertEquals("Secret", startNote(reopened).get().titleView().text.toString())
    }
}
