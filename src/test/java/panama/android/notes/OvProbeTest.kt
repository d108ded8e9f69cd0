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
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val app = RuntimeEnvironment.getApplication() as App
        app.prefs.postponeMissingBackupFolderHintUntilMillis = Long.MAX_VALUE
        runBlocking { app.entryRepository.get().save(Entry().apply { title = "x"; sections = listOf(Entry.Section("", false, false)); flags = panama.android.notes.model.FlagsWrapper(0L); categoryNum = 0; remindMillis = System.currentTimeMillis() + 3600000 }) }
        val c = Robolectric.buildActivity(OverviewActivity::class.java).setup()
        val a = c.get()
        shadowOf(Looper.getMainLooper()).idle()
        val d = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        d.getButton(-1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val req = shadowOf(a).nextStartedActivity
        println("REQ " + req + " forResult=" + shadowOf(a).peekNextStartedActivityForResult())
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)
        println("can=" + (app.getSystemService(android.app.AlarmManager::class.java)!!.canScheduleExactAlarms()))
        shadowOf(a).receiveResult(req, android.app.Activity.RESULT_OK, null)
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        println("ALARMS " + shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms)
        println("REMINDERS " + runBlocking { app.entryRepository.get().getAllHavingReminderOn() }.size)
    }
}
