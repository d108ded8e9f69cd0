/*
 * Shows the app's preference screen and carries out the vault password change. The activity puts
 * one SettingsFragment into its content area. The fragment inflates the preference XML and opens
 * ChangePasswordDialog when the change-password entry is tapped. The dialog's callback goes back
 * up to the activity's onChangePassword, which asks vaultManager to swap the password and reports
 * the outcome in a toast. On each resume the fragment enables that entry only while a password
 * exists.
 */
package panama.android.notes

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import javax.inject.Inject
import panama.android.notes.dialogs.ChangePasswordDialog
import panama.android.notes.support.Prefs

/**
 * The app settings. The preferences are written to the default shared preferences, which Prefs
 * reads.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After recreation the fragment manager restores the fragment it already held, so one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Stores the new vault password. The dialog has already verified the current one.
     */
    fun onChangePassword(current: String, newPassword: String) {
        // Any exception from setNewPassword ends in the invalid-password toast; nothing is
        // rethrown to the dialog.
        try {
            vaultManager.setNewPassword(current, newPassword)
            showToast(R.string.vault_password_changed_message)
        } catch (e: Exception) {
            showToast(R.string.vault_invalid_password_message)
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        @Inject
        lateinit var prefs: Prefs

        override fun onCreate(savedInstanceState: Bundle?) {
            // Injected before super.onCreate, which goes on to call onCreatePreferences.
            App.appComponent.inject(this)
            super.onCreate(savedInstanceState)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
            findPreference<Preference>(KEY_CHANGE_PASSWORD)?.setOnPreferenceClickListener {
                // The cast means this fragment only works inside SettingsActivity; returning true
                // below marks the click as handled.
                ChangePasswordDialog.newInstance { current, password ->
                    (requireActivity() as SettingsActivity).onChangePassword(current, password)
                }.show(parentFragmentManager, "change_password")
                true
            }
        }

        override fun onResume() {
            super.onResume()
            // Without a password there is nothing to verify the current one against.
            val isPasswordSet = (requireActivity() as BaseActivity).vaultManager.isPasswordSet()
            findPreference<Preference>(KEY_CHANGE_PASSWORD)?.apply {
                isEnabled = isPasswordSet
                setSummary(if (isPasswordSet) R.string.settings_change_password_summary else R.string.settings_no_password_summary)
            }
        }
    }

    companion object {
        const val KEY_CHANGE_PASSWORD = "prefs_change_password"
    }
}
