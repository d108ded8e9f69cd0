/*
 * Dagger members injector for ReminderService. It holds one Provider per injected field.
 * injectMembers fills all three fields by calling get on each provider, so whether an instance is
 * new or shared depends on how that provider is bound. The static inject methods set a single
 * field from a given provider.
 */
package panama.android.notes.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.ReminderUtils;

public final class ReminderService_MembersInjector implements MembersInjector<ReminderService> {
  private final Provider<CategoryRepository> mCategoryRepositoryProvider;

  private final Provider<EntryRepository> mEntryRepositoryProvider;

  private final Provider<ReminderUtils> mReminderUtilsProvider;

  public ReminderService_MembersInjector(
      Provider<CategoryRepository> mCategoryRepositoryProvider,
      Provider<EntryRepository> mEntryRepositoryProvider,
      Provider<ReminderUtils> mReminderUtilsProvider) {
    this.mCategoryRepositoryProvider = mCategoryRepositoryProvider;
    this.mEntryRepositoryProvider = mEntryRepositoryProvider;
    this.mReminderUtilsProvider = mReminderUtilsProvider;
  }

  public static MembersInjector<ReminderService> create(
      Provider<CategoryRepository> mCategoryRepositoryProvider,
      Provider<EntryRepository> mEntryRepositoryProvider,
      Provider<ReminderUtils> mReminderUtilsProvider) {
    return new ReminderService_MembersInjector(
        mCategoryRepositoryProvider, mEntryRepositoryProvider, mReminderUtilsProvider);
  }

  @Override
  public void injectMembers(ReminderService instance) {
    // Fails with a clear message instead of a bare NullPointerException at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get runs on every injection, so each injected service may receive fresh objects unless the
    // binding is scoped.
    instance.mCategoryRepository = mCategoryRepositoryProvider.get();
    instance.mEntryRepository = mEntryRepositoryProvider.get();
    instance.mReminderUtils = mReminderUtilsProvider.get();
  }

  /**
   * Sets only the category repository, calling get once on the supplied provider.
   */
  public static void injectMCategoryRepository(
      ReminderService instance, Provider<CategoryRepository> mCategoryRepositoryProvider) {
    instance.mCategoryRepository = mCategoryRepositoryProvider.get();
  }

  public static void injectMEntryRepository(
      ReminderService instance, Provider<EntryRepository> mEntryRepositoryProvider) {
    // Same as the category setter, for the entry repository field only.
    instance.mEntryRepository = mEntryRepositoryProvider.get();
  }

  public static void injectMReminderUtils(
      ReminderService instance, Provider<ReminderUtils> mReminderUtilsProvider) {
    // Sets only the ReminderUtils field from one get call.
    instance.mReminderUtils = mReminderUtilsProvider.get();
  }
}
