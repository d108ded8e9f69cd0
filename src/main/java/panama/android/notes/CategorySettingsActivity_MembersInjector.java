/*
 * Writes six dependencies into a CategorySettingsActivity. The constructor stores one Dagger
 * provider per field, and create is a static factory taking the same arguments. injectMembers
 * pulls one value from each provider and assigns it to the activity's fields by direct field
 * access, so those fields must be visible from this package. This class has no single-field
 * setters, so all six fields are set together in one call.
 */
package panama.android.notes;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.Prefs;
import panama.android.notes.support.VaultManager;

public final class CategorySettingsActivity_MembersInjector implements MembersInjector<CategorySettingsActivity> {
  /**
   * Supplies the application object that is assigned to the activity's app field.
   */
  private final Provider<App> mAppProvider;

  private final Provider<Prefs> mPrefsProvider;

  private final Provider<CategoryRepository> mCategoryRepositoryProvider;

  private final Provider<AttachmentManager> mAttachmentManagerProvider;

  private final Provider<VaultManager> mVaultManagerProvider;

  private final Provider<EntryRepository> mEntryRepositoryProvider;

  /**
   * Arguments are stored in the same order create passes them, so that order must match at both
   * call sites.
   */
  public CategorySettingsActivity_MembersInjector(Provider<App> mAppProvider,
      Provider<Prefs> mPrefsProvider, Provider<CategoryRepository> mCategoryRepositoryProvider,
      Provider<AttachmentManager> mAttachmentManagerProvider,
      Provider<VaultManager> mVaultManagerProvider,
      Provider<EntryRepository> mEntryRepositoryProvider) {
    this.mAppProvider = mAppProvider;
    this.mPrefsProvider = mPrefsProvider;
    this.mCategoryRepositoryProvider = mCategoryRepositoryProvider;
    this.mAttachmentManagerProvider = mAttachmentManagerProvider;
    this.mVaultManagerProvider = mVaultManagerProvider;
    this.mEntryRepositoryProvider = mEntryRepositoryProvider;
  }

  public static MembersInjector<CategorySettingsActivity> create(
      Provider<App> mAppProvider, Provider<Prefs> mPrefsProvider,
      Provider<CategoryRepository> mCategoryRepositoryProvider,
      Provider<AttachmentManager> mAttachmentManagerProvider,
      Provider<VaultManager> mVaultManagerProvider,
      Provider<EntryRepository> mEntryRepositoryProvider) {
    return new CategorySettingsActivity_MembersInjector(mAppProvider, mPrefsProvider, mCategoryRepositoryProvider, mAttachmentManagerProvider, mVaultManagerProvider, mEntryRepositoryProvider);
  }

  @Override
  public void injectMembers(CategorySettingsActivity instance) {
    // Fails fast with a descriptive message instead of a bare NullPointerException on the first
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order. Each get() runs once per injection, so a scoped
    // provider returns its shared instance and an unscoped one returns a new object.
    instance.app = mAppProvider.get();
    instance.prefs = mPrefsProvider.get();
    instance.categoryRepository = mCategoryRepositoryProvider.get();
    instance.attachmentManager = mAttachmentManagerProvider.get();
    instance.vaultManager = mVaultManagerProvider.get();
    instance.entryRepository = mEntryRepositoryProvider.get();
  }
}
