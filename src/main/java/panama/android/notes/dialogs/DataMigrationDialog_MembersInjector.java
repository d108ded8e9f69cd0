/*
 * Sets the injected VaultManager on a DataMigrationDialog, reading the provider once per call.
 */
package panama.android.notes.dialogs;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.support.VaultManager;

public final class DataMigrationDialog_MembersInjector
    implements MembersInjector<DataMigrationDialog> {
  private final Provider<VaultManager> mVaultManagerProvider;

  public DataMigrationDialog_MembersInjector(Provider<VaultManager> mVaultManagerProvider) {
    this.mVaultManagerProvider = mVaultManagerProvider;
  }

  public static MembersInjector<DataMigrationDialog> create(
      Provider<VaultManager> mVaultManagerProvider) {
    return new DataMigrationDialog_MembersInjector(mVaultManagerProvider);
  }

  @Override
  public void injectMembers(DataMigrationDialog instance) {
    // Rejects a null target with NullPointerException before touching its field.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mVaultManager = mVaultManagerProvider.get();
  }

  /**
   * Called from the dialog's constructor with a lambda provider; unlike injectMembers it does no
   * null check.
   */
  public static void injectMVaultManager(
      DataMigrationDialog instance, Provider<VaultManager> mVaultManagerProvider) {
    instance.mVaultManager = mVaultManagerProvider.get();
  }
}
