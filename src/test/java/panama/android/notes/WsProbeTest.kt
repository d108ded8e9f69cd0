package panama.android.notes

import android.app.Application
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WsProbeTest {
    @Test
    fun probe() {
        val app = RuntimeEnvironment.getApplication()
        println("PROBE now=" + System.currentTimeMillis() + " process=" + Application.getProcessName() + " ai=" + app.applicationInfo.processName)
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        println("PROBE after=" + System.currentTimeMillis())
        println("PROBE cal=" + java.util.Calendar.getInstance().time)
    }
}
