/*
 * Seeds three notes into the app's repository and waits for them to reach the launcher activity's
 * screen, then prints a plain-text dump of that screen. The launcher activity is found through the
 * package manager, not by class name. Once it is set up, the drawer is opened and the main looper
 * is run until the notes list has rows. `rows` collects the laid-out row views of a RecyclerView,
 * and `texts` walks each row's view tree to turn it into strings.
 */
package panama.android.notes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper

/**
 * The README's start command (`-Dtest=ShowMainScreen`): runs the app from its manifest under
 * Robolectric, makes three notes through the app's repository, starts the launcher activity and
 * prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ShowMainScreen {

    @Test
    fun show() {
        val app = RuntimeEnvironment.getApplication() as App
        runBlocking {
            // runBlocking makes the save finish before the activity starts, so the activity's
            // first load already sees all three notes. The third note's reminder is 86,400,000 ms
            // after now.
            app.entryRepository.get().save(listOf(
                Entry().apply { title = "Shopping"; flags = FlagsWrapper(FlagsWrapper.FLAG_CHECKLIST); sections = listOf(Entry.Section("milk", true, true), Entry.Section("bread", true, false)) },
                Entry().apply { title = "Ideas"; sections = listOf(Entry.Section("a notes app that runs on the JVM", false, false)) },
                Entry().apply { title = "Call Anna"; remindMillis = System.currentTimeMillis() + 86_400_000 },
            ))
        }

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless the manifest resolves exactly one activity for MAIN/LAUNCHER in
        // this package, so the dump always comes from that one entry point.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        launcher.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<out Activity>
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are attached before any lookup below.
        val activity = Robolectric.buildActivity(activityClass, launcher).setup().get()

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // Passing false opens the drawer without animation, so the navigation list is laid out at
        // once and not partway through a slide.
        drawer.openDrawer(GravityCompat.START, false)
        val notes = activity.findViewById<RecyclerView>(R.id.listview)!!
        // Each pass runs the main looper's queued work and then sleeps 20 ms, giving the list time
        // to receive the saved notes. A pass that finds three child rows skips the sleep, and the
        // idle after the loop drains anything posted late.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (notes.childCount == 3) return@repeat
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()

        println("== ${info.name} ==")
        println("Title: ${activity.title}")
        println("Drawer:")
        rows(activity.findViewById<RecyclerView>(R.id.navigation_list)!!).forEach { row ->
            val title = row.findViewById<TextView>(R.id.title) ?: return@forEach
            println("  ${title.text}")
        }
        println("Notes:")
        rows(notes).forEach { row ->
            val lines = listOf(R.id.title, R.id.text, R.id.sectionlist, R.id.footer)
                .mapNotNull { row.findViewById<View>(it) }
                .filter { it.visibility == View.VISIBLE }
                .flatMap { texts(it) }
            println("  - " + lines.joinToString(" | "))
        }
        val hint = activity.findViewById<TextView>(R.id.empty_hint)!!
        if (hint.visibility == View.VISIBLE) println("  (${hint.text})")
    }

    private fun rows(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }

    /** The texts a view shows; a checked checklist row is marked [x], an open one [ ]. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(
            if (view.parent is android.widget.LinearLayout && (view.parent as View).id == R.id.sectionlist)
                (if (view.paint.isStrikeThruText) "[x] " else "[ ] ") + view.text
            else view.text.toString()
        )
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
