/*
 * Base activity for the app's screens: onCreate enables edge-to-edge drawing with transparent
 * dark-style system bars, then fills the injected repositories and helpers from App.appComponent.
 * The rest are UI helpers that subclasses call directly: a one-button dialog, toasts, a
 * touch-blocking busy overlay, widget refresh through the entry repository, and the window's
 * secure flag.
 */
package panama.android.notes

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntryRepository
import panama.android.notes.support.Analytics
import panama.android.notes.support.AttachmentManager
import panama.android.notes.support.DateUtils
import panama.android.notes.support.Prefs
import panama.android.notes.support.VaultManager

open class BaseActivity : AppCompatActivity() {
    @Inject
    lateinit var categoryRepository: CategoryRepository

    @Inject
    lateinit var entryRepository: EntryRepository

    @Inject
    lateinit var prefs: Prefs

    @Inject
    lateinit var dateUtil: DateUtils

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var attachmentManager: AttachmentManager

    @Inject
    lateinit var vaultManager: VaultManager

    @Inject
    lateinit var app: App

    /**
     * Created on first access and then reused; views inflated through this context take the
     * ThemeOverlay_Note_Normal attributes on top of the activity theme, and darkThemeContext does
     * the same with the Inverse overlay.
     */
    val lightThemeContext: ContextThemeWrapper by lazy { ContextThemeWrapper(this, R.style.ThemeOverlay_Note_Normal) }
    val darkThemeContext: ContextThemeWrapper by lazy { ContextThemeWrapper(this, R.style.ThemeOverlay_Note_Inverse) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge to edge API
        enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT))

        super.onCreate(savedInstanceState)

        // Injection runs after super.onCreate, so a subclass that reads these lateinit fields
        // before its own super.onCreate call gets UninitializedPropertyAccessException.
        App.appComponent.inject(this)
    }

    protected fun showSimpleDialog(title: String?, message: String?) {
        val builder = MaterialAlertDialogBuilder(this)
        // A null title or message is left off the dialog; the OK button has no listener, so
        // pressing it only dismisses.
        if (title != null) {
            builder.setTitle(title)
        }
        if (message != null) {
            builder.setMessage(message)
        }
        builder.setPositiveButton(R.string.general_ok_action, null).show()
    }

    protected fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(@StringRes stringRes: Int, vararg args: Any?) {
        Toast.makeText(this, getString(stringRes, *args), Toast.LENGTH_SHORT).show()
    }

    protected fun showToastLong(@StringRes stringRes: Int, vararg args: Any?) {
        Toast.makeText(this, getString(stringRes, *args), Toast.LENGTH_LONG).show()
    }

    /** Shows or hides a progress overlay that covers the screen and takes its touches. */
    fun showBusyOverlay(show: Boolean) {
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        // Any existing overlay is removed first, so repeated calls with true don't stack overlays
        // and a call with false just clears it.
        content.findViewWithTag<View>(BUSY_OVERLAY)?.let { content.removeView(it) }
        if (show) {
            content.addView(FrameLayout(this).apply {
                tag = BUSY_OVERLAY
                // Being clickable makes the overlay consume taps, so views underneath don't react
                // while it is shown.
                isClickable = true
                setBackgroundColor(0x66000000)
                addView(ProgressBar(context), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            })
        }
    }

    /** Updates every home-screen widget after notes were changed outside the repository's save. */
    fun refreshWidgets() {
        entryRepository.refreshWidgets()
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots, screen recordings and the recents
     * thumbnail; false lifts it again.
     */
    protected fun setWindowFlagSecure(set: Boolean) {
        if (set) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    private companion object {
        /**
         * Tag by which showBusyOverlay finds its own overlay again for removal.
         */
        const val BUSY_OVERLAY = "busy_overlay"
    }
}
