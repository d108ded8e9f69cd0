/*
 * Dagger members injector that fills the mCategoryRepository field of ReminderUtils from a
 * provider; injectMembers rejects a null target, while the static helper sets the field without
 * that check.
 */
package panama.android.notes.support;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.model.CategoryRepository;

public final class ReminderUtils_MembersInjector implements MembersInjector<ReminderUtils> {
  private final Provider<CategoryRepository> mCategoryRepositoryProvider;

  public ReminderUtils_MembersInjector(Provider<CategoryRepository> mCategoryRepositoryProvider) {
    this.mCategoryRepositoryProvider = mCategoryRepositoryProvider;
  }

  public static MembersInjector<ReminderUtils> create(Provider<CategoryRepository> mCategoryRepositoryProvider) {
      return new ReminderUtils_MembersInjector(mCategoryRepositoryProvider);
  }

  @Override
  public void injectMembers(ReminderUtils instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so whether instances share one repository depends on the
    // provider's scope.
    instance.mCategoryRepository = mCategoryRepositoryProvider.get();
  }

  public static void injectMCategoryRepository(ReminderUtils instance, Provider<CategoryRepository> mCategoryRepositoryProvider) {
    instance.mCategoryRepository = mCategoryRepositoryProvider.get();
  }
}
