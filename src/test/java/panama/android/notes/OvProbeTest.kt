package panama.android.notes

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import panama.android.notes.model.Entry

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class OvProbeTest {
    fun dump(v: View, d: Int = 0) {
        println("  ".repeat(d) + v.javaClass.simpleName + " id=" + (if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { v.id.toString() } else "-") + " vis=" + v.visibility + (if (v is android.widget.TextView) " text=" + v.text else ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), d + 1)
    }
    @Test fun probe() {
        val app = RuntimeEnvironment.getApplication() as App
        runBlocking { app.entryRepository.get().save(Entry().apply { title = "x" }) }
        println("PLO state before: " + ProcessLifecycleOwner.get().lifecycle.currentState)
        val c = Robolectric.buildActivity(OverviewActivity::class.java).setup()
        val a = c.get()
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        println("PLO state after: " + ProcessLifecycleOwner.get().lifecycle.currentState)
        a.views.listview.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        dump(a.window.decorView)
        c.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        println("PLO state stopped: " + ProcessLifecycleOwner.get().lifecycle.currentState)
    }
}
