/*
 * Dagger members injector for VaultDecryptor. It holds one provider for each of the four @Inject
 * fields; injectMembers pulls a value from each provider and assigns it straight to the field,
 * which works because those fields are package-private in the same package. The static per-field
 * methods set one field each and skip the null check.
 */
package panama.android.notes.support;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.model.EntryRepository;

public final class VaultDecryptor_MembersInjector implements MembersInjector<VaultDecryptor> {
  private final Provider<AttachmentManager> mAttachmentManagerProvider;

  private final Provider<VaultManager> mVaultManagerProvider;

  private final Provider<Prefs> mPrefsProvider;

  private final Provider<EntryRepository> mEntryRepositoryProvider;

  public VaultDecryptor_MembersInjector(
      Provider<AttachmentManager> mAttachmentManagerProvider,
      Provider<VaultManager> mVaultManagerProvider,
      Provider<Prefs> mPrefsProvider,
      Provider<EntryRepository> mEntryRepositoryProvider) {
    this.mAttachmentManagerProvider = mAttachmentManagerProvider;
    this.mVaultManagerProvider = mVaultManagerProvider;
    this.mPrefsProvider = mPrefsProvider;
    this.mEntryRepositoryProvider = mEntryRepositoryProvider;
  }

  public static MembersInjector<VaultDecryptor> create(
      Provider<AttachmentManager> mAttachmentManagerProvider,
      Provider<VaultManager> mVaultManagerProvider,
      Provider<Prefs> mPrefsProvider,
      Provider<EntryRepository> mEntryRepositoryProvider) {
      return new VaultDecryptor_MembersInjector(
          mAttachmentManagerProvider,
          mVaultManagerProvider,
          mPrefsProvider,
          mEntryRepositoryProvider);
  }

  @Override
  public void injectMembers(VaultDecryptor instance) {
    // A null target fails before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried on every call, so whether a fresh or shared object arrives depends
    // on that provider's scope.
    instance.mAttachmentManager = mAttachmentManagerProvider.get();
    instance.mVaultManager = mVaultManagerProvider.get();
    instance.mPrefs = mPrefsProvider.get();
    instance.mEntryRepository = mEntryRepositoryProvider.get();
  }

  /**
   * Sets only this one field, and unlike injectMembers does not check instance for null.
   */
  public static void injectMAttachmentManager(VaultDecryptor instance, Provider<AttachmentManager> mAttachmentManagerProvider) {
    instance.mAttachmentManager = mAttachmentManagerProvider.get();
  }

  public static void injectMVaultManager(VaultDecryptor instance, Provider<VaultManager> mVaultManagerProvider) {
    instance.mVaultManager = mVaultManagerProvider.get();
  }

  public static void injectMPrefs(VaultDecryptor instance, Provider<Prefs> mPrefsProvider) {
    instance.mPrefs = mPrefsProvider.get();
  }

  public static void injectMEntryRepository(VaultDecryptor instance, Provider<EntryRepository> mEntryRepositoryProvider) {
    instance.mEntryRepository = mEntryRepositoryProvider.get();
  }
}
