/*
 * Sets the category repository field on a category picker dialog. injectMembers asks the stored
 * provider for a repository and passes it to the static helper, which does the plain field write.
 */
package panama.android.notes.dialogs;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;

public final class CategoryPickerDialog_MembersInjector implements MembersInjector<CategoryPickerDialog> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  public CategoryPickerDialog_MembersInjector(Provider<CategoryRepository> categoryRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  public static MembersInjector<CategoryPickerDialog> create(
      Provider<CategoryRepository> categoryRepositoryProvider) {
    return new CategoryPickerDialog_MembersInjector(categoryRepositoryProvider);
  }

  @Override
  public void injectMembers(CategoryPickerDialog instance) {
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
  }

  public static void injectCategoryRepository(CategoryPickerDialog instance,
      CategoryRepository categoryRepository) {
    // Writes the field directly, so the field must be at least package-private; there is no null
    // check, and a null repository is stored as is.
    instance.categoryRepository = categoryRepository;
  }
}
