package panama.android.notes

import android.app.AlertDialog
import android.os.Looper
import android.os.Parcel
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import panama.android.notes.model.Entry
import panama.android.notes.support.UndoToken

/** Classes from earlier versions that stay in the build, pointed at the current classes. */
@RunWith(RobolectricTestRunner::class)
class LegacyTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun oldChangePasswordDialogSetsTheVaultPasswordThroughVaultManager() {
        val vaultManager = ApplicationProvider.getApplicationContext<App>().vaultManager
        vaultManager.setNewPassword(null, "old")
        val activity = Robolectric.buildActivity(CategorySettingsActivity::class.java).setup().get()
        ChangePasswordDialogFragment.newInstance().show(activity.fragmentManager, "pw")
        idle()
        val dialog = ChangePasswordDialogFragment::class.java.cast(activity.fragmentManager.findFragmentByTag("pw"))!!
            .dialog as AlertDialog

        // wrong current password: the dialog stays open and nothing changes
        dialog.findViewById<EditText>(R.id.current)!!.setText("wrong")
        dialog.findViewById<EditText>(R.id.password)!!.setText("new")
        dialog.findViewById<EditText>(R.id.password_confirmation)!!.setText("new")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(dialog.isShowing)
        assertTrue(vaultManager.verifyPassword("old"))

        dialog.findViewById<EditText>(R.id.current)!!.setText("old")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertTrue(vaultManager.verifyPassword("new"))
    }

    @Test
    fun oldUndoTokenKeepsStringIdsThroughAParcel() {
        val entries = listOf(Entry().apply { title = "a" }, Entry().apply { title = "b" })
        val parcel = Parcel.obtain()
        UndoToken(entries).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = UndoToken.CREATOR.createFromParcel(parcel).entries
        parcel.recycle()

        assertEquals(entries.map { it.id }, restored.map { it.id })
        assertEquals(listOf("a", "b"), restored.map { it.title })
    }
}
