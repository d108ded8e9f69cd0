package panama.android.notes

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panama.android.notes.customviews.CustomSearchView
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.widgets.ListWidgetConfigurationActivity
import panama.android.notes.widgets.ListWidgetProvider
import panama.android.notes.widgets.SingleWidgetConfigurationActivity
import panama.android.notes.widgets.SingleWidgetProvider

/**
 * Home-screen widgets: configured through the app's configuration activities, updated
 * by its providers through AppWidgetManager's shadow, rows from its RemoteViewsServices (bound by
 * Robolectric's RemoteViewsAdapter), taps as the launcher sends them (a row's fill-in merged into
 * the list's template).
 */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * The checklist bit of flags becomes the second argument of every section and the third is
     * always false. For example, FLAG_CHECKLIST with two items gives two unchecked checklist
     * sections.
     */
    private fun note(title: String, categoryNum: Int, vararg items: String, flags: Long = 0L) = Entry().apply {
        this.title = title
        this.categoryNum = categoryNum
        sections = items.map { Entry.Section(it, flags and FlagsWrapper.FLAG_CHECKLIST != 0L, false) }
        this.flags = FlagsWrapper(flags)
    }

    private fun save(vararg entries: Entry) = runBlocking { app.entryRepository.get().save(entries.toList()) }
    /**
     * load re-reads the stored entry by id, so assertions see what the widget code wrote and not
     * the test's own copy.
     */
    private fun load(entry: Entry) = runBlocking { app.entryRepository.get().get(entry.id)!! }

    /**
     * Each idle advances the main looper clock by 50 ms, which also runs delayed posts that are
     * due within that window.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Allows up to 300 passes of idle plus a 10 ms sleep, about 18 seconds in all, for work that
     * finishes off the main thread; the test fails if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    @Before
    fun setUp() {
        // Robolectric also hands an explicit broadcast to every receiver whose filter has its action;
        // a device gives it to the named component only, as the providers get it here.
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<AppWidgetProvider>().forEach {
            app.unregisterReceiver(it)
            app.registerReceiver(it, IntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        }
        // lifecycle keeps the first Application in a static factory for AndroidViewModels; every
        // Robolectric test has an Application of its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** A widget the launcher placed for [provider], then configured by the app's activity. */
    private fun <A : Activity> configure(provider: Class<*>, id: Int, activity: Class<A>): A {
        // Binding the id to the provider stands in for the launcher placing the widget. The
        // configuration activity then gets that id as EXTRA_APPWIDGET_ID, just as a launcher
        // starts it.
        widgets.bindAppWidgetId(id, ComponentName(app, provider))
        return Robolectric.buildActivity(activity, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
    }

    /** The widget as AppWidgetManager shows it, built from the provider's last RemoteViews. */
    private fun widget(id: Int) = widgets.getViewFor(id)

    /** The rows of a widget list: Robolectric binds the app's RemoteViewsService with the widget's adapter intent. */
    private fun rows(list: AbsListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) as RemoteViews }

    /**
     * Inflates the RemoteViews into a throwaway FrameLayout so that its texts and visibilities can
     * be read like normal views.
     */
    private fun RemoteViews.view() = apply(app, FrameLayout(app))

    /** A framework-internal view tag id, read from the runtime SDK (the ids differ between SDKs). */
    private fun tagId(name: String) = Class.forName("com.android.internal.R\$id").getField(name).getInt(null)

    /** The PendingIntent RemoteViews attached to a clicked view. */
    private fun View.clickIntent(id: Int) = shadowOf(requireViewById<View>(id).getTag(tagId("pending_intent_tag")) as PendingIntent).savedIntent

    /**
     * A tap on [viewId] of a list row, as the launcher handles it: the row sits in the widget's
     * list, and the list's template PendingIntent is sent with the row's fill-in intent.
     */
    private fun tapRow(list: AbsListView, row: RemoteViews, viewId: Int) {
        val launcher = RemoteViews.InteractionHandler { view, template, response ->
            template.send(app, 0, response.getLaunchOptions(view).first)
            true
        }
        // The subclass only exposes addViewInLayout, so a row can be attached to a ListView that
        // has no adapter.
        val host = object : ListView(app) { fun add(child: View) = addViewInLayout(child, 0, generateDefaultLayoutParams()) }
        // The list keeps its template PendingIntent in its tag, which is read at the row-click
        // branch below. The host copies that tag so the row's fill-in handling finds the template
        // through its parent.
        host.tag = list.tag
        // The flag makes apply treat the row as an item of a collection, so its fill-in click
        // responses are wired as list-item clicks.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD)
        val rowView = row.apply(app, host, launcher).also { host.add(it) }
        val view = rowView.findViewById<View>(viewId)!!
        // A fill-in set on the row's root belongs to the list's item click, which this
        // adapter-less host never fires. So the handler is called directly with the fill-in
        // response stored in the view's fillInIntent tag.
        if (view === rowView) { // the row itself: the list's item click
            launcher.onInteraction(view, list.tag as PendingIntent, view.getTag(tagId("fillInIntent")) as RemoteViews.RemoteResponse)
        } else {
            view.performClick()
        }
        idle()
    }

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun listWidgetConfiguredShowsCategoryNotesAndOpensThem() {
        val report = note("Report", 3, "due friday")
        val packing = note("Packing", 3, "socks", "hat", "map", "tent", flags = FlagsWrapper.FLAG_CHECKLIST)
        save(report, packing, note("Groceries", 4, "milk"))
        val activity = configure(ListWidgetProvider::class.java, 7, ListWidgetConfigurationActivity::class.java)
        // Categories start at position 2, so category 3 is at 2 + 3 = 5.
        activity.requireViewById<Spinner>(R.id.category).setSelection(2 + 3) // after "all notes" and "reminders"
        activity.requireViewById<Spinner>(R.id.sortorder).setSelection(1) // alphabetically
        idle()
        activity.requireViewById<View>(R.id.bt_ok).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(7, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))

        val widget = widget(7)
        assertEquals("Work", widget.text(R.id.title))
        val list = widget.requireViewById<ListView>(R.id.listview)
        val rows = rows(list)
        // Groceries is in category 4 and is left out. Sorting alphabetically puts Packing before
        // Report, which makes rows[0] Packing.
        assertEquals(2, rows.size)
        val packingRow = rows[0]
        val row = packingRow.view()
        assertEquals("Packing", row.text(R.id.title))
        // a checklist shows three items and a "..." row
        val items = row.requireViewById<android.view.ViewGroup>(R.id.sectionlist)
        // Of the four checklist items, only the first three are shown, and a "..." line stands for
        // the rest.
        assertEquals(listOf("socks", "hat", "map", "..."), (0 until items.childCount).map { (items.getChildAt(it) as TextView).text.toString() })
        assertEquals("due friday", rows[1].view().text(R.id.text))

        // tapping a row opens that note
        tapRow(list, packingRow, R.id.list_item)
        // The tap started NoteActivity with the GOTO_ENTRY action and the tapped note's id.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(NoteActivity::class.java.name, opened.component?.className)
        assertEquals("panama.android.notes.GOTO_ENTRY", opened.action)
        assertEquals(packing.id, opened.getStringExtra("panama.android.notes.entry_id"))
        // + adds a note in the widget's category; the title opens the overview at it
        val add = widget.clickIntent(R.id.bt_add)
        // The extra named color carries the widget's category number 3, which is why it is
        // compared as "3".
        assertEquals(listOf(NoteActivity::class.java.name, "panama.android.notes.ADD_ENTRY", "3"),
            listOf(add.component?.className, add.action, add.getIntExtra("panama.android.notes.color", -1).toString()))
        val title = widget.clickIntent(R.id.title)
        assertEquals(listOf(OverviewActivity::class.java.name, "panama.android.notes.NAV_CATEGORY", "3"),
            listOf(title.component?.className, title.action, title.getIntExtra("panama.android.notes.color", -1).toString()))

        // saving a note refreshes the widget; removing the widget clears its settings
        shadowOf(app).clearBroadcastIntents()
        save(note("Slides", 3, "ten"))
        assertTrue(shadowOf(app).broadcastIntents.any {
            it.component?.className == ListWidgetProvider::class.java.name && it.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.contains(7)
        })
        val prefs = app.getSharedPreferences("panama.android.notes.widgets.ListWidgetPrefs", Context.MODE_PRIVATE)
        // Settings are stored per widget under keys prefixed with the widget id, here "7_".
        assertTrue(prefs.contains("7_sortorder"))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, ListWidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7))
        idle()
        // Widget 7 is the only one configured in this test, so deleting it has to leave the
        // preferences empty.
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun listWidgetOfRemindersIsCompactAndGroupable() {
        // Two of the notes get a reminder 3,600,000 ms from now; Call has none and must not
        // appear.
        val soon = System.currentTimeMillis() + 3_600_000
        save(note("Call", 4, "number"), note("Dentist", 0, "bring card").apply { remindMillis = soon; remindBaseMillis = soon },
            note("Pay", 4, "rent").apply { remindMillis = soon; remindBaseMillis = soon })
        val activity = configure(ListWidgetProvider::class.java, 8, ListWidgetConfigurationActivity::class.java)
        val group = activity.requireViewById<CheckBox>(R.id.cb_group_by_category)
        // Position 2 is category 0, a single category, for which grouping is disabled; only the
        // reminders entry enables it.
        activity.requireViewById<Spinner>(R.id.category).setSelection(2) // a real category: no grouping
        idle()
        assertFalse(group.isEnabled)
        activity.requireViewById<Spinner>(R.id.category).setSelection(1) // reminders
        idle()
        assertTrue(group.isEnabled)
        // Both performClick calls switch their check boxes from off to on.
        group.performClick()
        activity.requireViewById<CheckBox>(R.id.cb_display_compact).performClick()
        activity.requireViewById<View>(R.id.bt_ok).performClick()
        idle()

        val widget = widget(8)
        assertEquals("Reminders", widget.text(R.id.title))
        val rows = rows(widget.requireViewById(R.id.listview)).map { it.view() }
        // only notes with a reminder, grouped by category; compact rows show the title only
        assertEquals(listOf("Dentist", "Pay"), rows.map { it.text(R.id.title) })
        assertTrue(rows.all { it.requireViewById<View>(R.id.text).visibility == View.GONE })
        assertTrue(rows.all { it.requireViewById<View>(R.id.footer).visibility == View.VISIBLE })
    }

    @Test
    fun singleWidgetPicksNoteShowsItTicksItemsAndHidesTrashedNote() {
        val packing = note("Packing", 1, "socks", "hat", flags = FlagsWrapper.FLAG_CHECKLIST)
        save(packing, note("Groceries", 4, "milk"), note("Party", 2, "cake"))
        val activity = configure(SingleWidgetProvider::class.java, 9, SingleWidgetConfigurationActivity::class.java)
        val picker = activity.requireViewById<RecyclerView>(R.id.listview)
        // The picker loads its notes off the main thread, so the test waits until all three saved
        // notes are in it.
        waitFor { picker.adapter!!.itemCount == 3 }
        // search and sort in the picker
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.menu_sortorder_alphabetically, 0)
        // Alphabetical order puts Groceries first, ahead of Packing and Party.
        waitFor { picker.findViewHolderForAdapterPosition(0)?.itemView?.text(R.id.title) == "Groceries" }
        val search = toolbar.menu.findItem(R.id.menu_search)
        search.expandActionView()
        (search.actionView as CustomSearchView).setQuery("pack", false)
        // The query "pack" leaves only Packing; waiting for its view holder as well ensures there
        // is a row view to click.
        waitFor { picker.adapter!!.itemCount == 1 && picker.findViewHolderForAdapterPosition(0) != null }
        picker.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        val widget = widget(9)
        assertEquals(View.GONE, widget.requireViewById<View>(R.id.no_show_hint).visibility)
        val list = widget.requireViewById<ListView>(R.id.sectionlist)
        val rows = rows(list)
        // The list has a title row first, and each section gets its own row after it, so two items
        // give three rows and rows[1] is socks.
        assertEquals(3, rows.size) // title row and two items
        val socks = rows[1]
        assertEquals("socks", socks.view().text(R.id.text))

        // ticking an item checks it in the note; tapping elsewhere opens the note
        tapRow(list, socks, R.id.cb)
        // Ticking the check box of the first item saves the note with only that section checked;
        // the second stays false.
        assertEquals(listOf(true, false), load(packing).sections.map { it.checked })
        tapRow(list, rows[0], R.id.item)
        assertEquals(packing.id, shadowOf(app).nextStartedActivity.getStringExtra("panama.android.notes.entry_id"))

        // moved to the trash, the widget shows a hint instead
        save(load(packing).apply { setFlag(FlagsWrapper.FLAG_TRASH) })
        idle()
        assertEquals("This note is in the trash.", widget(9).text(R.id.no_show_hint))

        // removing the widget clears its note; another widget's stays
        val prefs = app.getSharedPreferences("panama.android.notes.widgets.SinglWidgetPrefs", Context.MODE_PRIVATE)
        // Seeds a note for widget id 10, which was never bound, so the deletion of 9 must remove
        // only its own key.
        prefs.edit().putString("10", packing.id).commit()
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, SingleWidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9))
        idle()
        assertEquals(setOf("10"), prefs.all.keys)
    }
}
