/*
 * Tests the vault password flows by driving OverviewActivity and SettingsActivity the way a user
 * would. Each test finds a dialog by its fragment tag, fills in its EditTexts and presses a
 * button, then checks the field errors and the app's vaultManager. Whether a password is already
 * set before `openVault` decides which dialog appears: create_password_dialog when none is set,
 * unlock_dialog otherwise. Every step that clicks something is followed by idling the main looper,
 * so dialog results and state changes are visible before the assertions.
 */
package panama.android.notes

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.model.NavigationItem

/** Vault password: create on first use, unlock, forgot password, change in the settings. */
@RunWith(RobolectricTestRunner::class)
class VaultTest {
    /**
     * These are getters, so each use reads the current test's Application and its vaultManager,
     * not one captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val vault get() = app.vaultManager

    /**
     * Delegates to the two-argument waitUntil with a limit of 500.
     */
    private fun waitUntil(condition: () -> Boolean) = waitUntil(500, condition)

    /**
     * Returns null when no fragment has this tag, so a test can assert that a dialog was not
     * shown.
     */
    private fun FragmentActivity.dialog(tag: String): AlertDialog? =
        (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog as AlertDialog?

    private fun AlertDialog.field(id: Int) = findViewById<EditText>(id)!!
    /**
     * The click is followed by idle() so that the dialog's validation and any dismissal have run
     * before the caller checks errors or isShowing.
     */
    private fun AlertDialog.ok() = getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }

    /**
     * The idle after setup lets the activity finish its startup work before the navigation.
     * Navigating to NUM_VAULT is what brings up the create or unlock dialog.
     */
    private fun openVault(): OverviewActivity {
        val activity = Robolectric.buildActivity(OverviewActivity::class.java).setup().get()
        idle()
        activity.viewModel.navigateTo(NavigationItem.NUM_VAULT)
        idle()
        return activity
    }

    @Test
    fun firstUseAsksForANewPasswordTwiceThenEntersTheVault() {
        val activity = openVault()
        val dialog = activity.dialog("create_password_dialog")!!
        // When no password exists, the dialog hides the current-password field because there is
        // nothing to confirm.
        assertEquals(View.GONE, dialog.field(R.id.current).visibility)

        // An empty password sets the error on the password field. A mismatched confirmation
        // ("tiger" against "tigger") sets it on the confirmation field. In both cases the dialog
        // stays open and no password is stored.
        dialog.ok()
        assertEquals(app.getString(R.string.vault_empty_password_error), dialog.field(R.id.password).error)
        dialog.field(R.id.password).setText("tiger")
        dialog.field(R.id.password_confirmation).setText("tigger")
        dialog.ok()
        assertEquals(app.getString(R.string.vault_passwords_do_not_match_error), dialog.field(R.id.password_confirmation).error)
        assertFalse(vault.isPasswordSet())

        dialog.field(R.id.password_confirmation).setText("tiger")
        // With matching fields the dialog closes, stores the password and unlocks the vault in one
        // step. The activity then stays on the vault navigation item.
        dialog.ok()
        assertFalse(dialog.isShowing)
        assertTrue(vault.verifyPassword("tiger"))
        assertTrue(vault.isVaultUnlocked)
        assertEquals(NavigationItem.NUM_VAULT, activity.viewModel.currentNavigationItem.value!!.num)
    }

    @Test
    fun unlockRefusesAWrongPasswordAndOpensWithTheRightOne() {
        // Stores a password before the activity exists, passing null as the first argument, so
        // openVault meets the unlock dialog and not the create one.
        vault.setNewPassword(null, "tiger")
        val activity = openVault()
        assertNull(activity.dialog("create_password_dialog"))
        val dialog = activity.dialog("unlock_dialog")!!
        val password = dialog.field(R.id.password)

        password.setText("lion")
        dialog.ok()
        // A wrong password leaves the dialog open with an error and the vault still locked.
        assertEquals(app.getString(R.string.vault_invalid_password_message), password.error)
        assertTrue(dialog.isShowing)
        assertFalse(vault.isVaultUnlocked)

        password.setText("tiger")
        // The keyboard's Done action submits the field the same way the OK button does; the idle
        // after it lets the unlock complete.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertFalse(dialog.isShowing)
        assertTrue(vault.isVaultUnlocked)
        assertEquals(NavigationItem.NUM_VAULT, activity.viewModel.currentNavigationItem.value!!.num)
    }

    @Test
    fun forgotPasswordResetsTheVaultAfterConfirmation() {
        vault.setNewPassword(null, "tiger")
        val repository = app.entryRepository.get()
        runBlocking {
            repository.save(listOf(Entry().apply { title = "secret" ; flags = FlagsWrapper(FlagsWrapper.FLAG_VAULT) },
                Entry().apply { title = "plain" }))
        }
        val activity = openVault()
        // The neutral button of the unlock dialog starts the forgot-password flow, which first
        // shows a confirmation dialog. That dialog is the latest one ShadowDialog saw, and its
        // positive button confirms the reset.
        activity.dialog("unlock_dialog")!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The reset does not finish within the click, so the test polls until the password is
        // gone.
        waitUntil { !vault.isPasswordSet() }
        // Only the entry with FLAG_VAULT is removed; the plain note survives the reset.
        assertEquals(listOf("plain"), runBlocking { repository.getAll().map { it.title } })
    }

    @Test
    fun changePasswordRefusesAWrongCurrentPasswordAndChangesWithTheRightOne() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        idle()
        val fragment = controller.get().supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        val change = fragment.findPreference<Preference>(SettingsActivity.KEY_CHANGE_PASSWORD)!!
        assertFalse(change.isEnabled) // nothing to change without a password

        vault.setNewPassword(null, "tiger")
        // Going through pause and resume makes the settings screen check the password state again,
        // which enables the preference.
        controller.pause().resume()
        assertTrue(change.isEnabled)
        change.performClick()
        idle()
        val dialog = controller.get().dialog("change_password")!!
        dialog.field(R.id.current).setText("lion")
        dialog.field(R.id.password).setText("panther")
        dialog.field(R.id.password_confirmation).setText("panther")
        dialog.ok()
        // A wrong current password sets the error on the current field and keeps "tiger" as the
        // password, even though the new fields match.
        assertEquals(app.getString(R.string.vault_invalid_password_message), dialog.field(R.id.current).error)
        assertTrue(vault.verifyPassword("tiger"))

        dialog.field(R.id.current).setText("tiger")
        dialog.ok()
        assertFalse(dialog.isShowing)
        assertTrue(vault.verifyPassword("panther"))
        assertFalse(vault.verifyPassword("tiger"))

        // recreated (e.g. rotated), an open dialog closes instead of crashing the screen
        change.performClick()
        idle()
        // The dialog is opened again before recreate() so that the test covers a dialog that is
        // still showing when the activity is rebuilt.
        controller.recreate()
        idle()
        assertNull(controller.get().dialog("change_password"))
    }
}
