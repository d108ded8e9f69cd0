/*
 * Sets the injected category repository on a DragHandleView, taking a fresh value from the
 * provider on each call.
 */
package panama.android.notes.customviews;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.model.CategoryRepository;

public final class DragHandleView_MembersInjector
    implements MembersInjector<DragHandleView> {
  private final Provider<CategoryRepository> mCategoryRepositoryProvider;

  public DragHandleView_MembersInjector(
      Provider<CategoryRepository> mCategoryRepositoryProvider) {
    this.mCategoryRepositoryProvider = mCategoryRepositoryProvider;
  }

  public static MembersInjector<DragHandleView> create(
      Provider<CategoryRepository> mCategoryRepositoryProvider) {
    return new DragHandleView_MembersInjector(mCategoryRepositoryProvider);
  }

  @Override
  public void injectMembers(DragHandleView instance) {
    // A null target fails at once rather than leaving the field unset.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mCategoryRepository = mCategoryRepositoryProvider.get();
  }

  /**
   * Static form of injectMembers for callers that hold only a provider; it skips the null check.
   */
  public static void injectMCategoryRepository(
      DragHandleView instance,
      Provider<CategoryRepository> mCategoryRepositoryProvider) {
    instance.mCategoryRepository = mCategoryRepositoryProvider.get();
  }
}
