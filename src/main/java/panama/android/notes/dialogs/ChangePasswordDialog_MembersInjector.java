/*
 * Sets the vault manager field on a change password dialog. Each injectMembers call takes one
 * vault manager from the held provider and stores it through the static helper, which also serves
 * callers that already have a manager.
 */
package panama.android.notes.dialogs;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.support.VaultManager;

public final class ChangePasswordDialog_MembersInjector implements MembersInjector<ChangePasswordDialog> {
  private final Provider<VaultManager> vaultManagerProvider;

  public ChangePasswordDialog_MembersInjector(Provider<VaultManager> vaultManagerProvider) {
    this.vaultManagerProvider = vaultManagerProvider;
  }

  public static MembersInjector<ChangePasswordDialog> create(
      Provider<VaultManager> vaultManagerProvider) {
    return new ChangePasswordDialog_MembersInjector(vaultManagerProvider);
  }

  @Override
  public void injectMembers(ChangePasswordDialog instance) {
    injectVaultManager(instance, vaultManagerProvider.get());
  }

  public static void injectVaultManager(ChangePasswordDialog instance,
      VaultManager vaultManager) {
    // Plain assignment; a later call replaces the earlier manager.
    instance.vaultManager = vaultManager;
  }
}
