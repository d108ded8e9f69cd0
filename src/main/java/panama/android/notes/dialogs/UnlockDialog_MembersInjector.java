/*
 * Sets the vault manager field on an unlock dialog, in the same way as the change password
 * injector: injectMembers gets one manager from the provider and the static helper writes it into
 * the dialog.
 */
package panama.android.notes.dialogs;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.support.VaultManager;

public final class UnlockDialog_MembersInjector implements MembersInjector<UnlockDialog> {
  private final Provider<VaultManager> vaultManagerProvider;

  public UnlockDialog_MembersInjector(Provider<VaultManager> vaultManagerProvider) {
    this.vaultManagerProvider = vaultManagerProvider;
  }

  public static MembersInjector<UnlockDialog> create(
      Provider<VaultManager> vaultManagerProvider) {
    return new UnlockDialog_MembersInjector(vaultManagerProvider);
  }

  @Override
  public void injectMembers(UnlockDialog instance) {
    // The provider is asked on every call; nothing is cached in the injector.
    injectVaultManager(instance, vaultManagerProvider.get());
  }

  public static void injectVaultManager(UnlockDialog instance, VaultManager vaultManager) {
    instance.vaultManager = vaultManager;
  }
}
