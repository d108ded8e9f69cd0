/*
 * Deletes the entries in the vault, clears the vault password, then shows a toast; it suspends, so
 * it must be called from a coroutine.
 */
package panama.android.notes

suspend fun OverviewActivity.resetVault() {
    entryRepository.deleteAllInVault()
    vaultManager.clearPassword()
    showToast(R.string.vault_resetted_message)
}
