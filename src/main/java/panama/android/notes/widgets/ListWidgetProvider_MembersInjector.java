/*
 * Sets the CategoryRepository and ListWidgetConfigurationRepository fields on an existing
 * ListWidgetProvider. injectMembers() fetches one value from each stored provider and passes it to
 * a static setter. The setter assigns the field directly, so the fields cannot be private.
 */
package panama.android.notes.widgets;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;

public final class ListWidgetProvider_MembersInjector implements MembersInjector<ListWidgetProvider> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<ListWidgetConfigurationRepository> listWidgetConfigurationRepositoryProvider;

  public ListWidgetProvider_MembersInjector(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ListWidgetConfigurationRepository> listWidgetConfigurationRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.listWidgetConfigurationRepositoryProvider = listWidgetConfigurationRepositoryProvider;
  }

  public static MembersInjector<ListWidgetProvider> create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ListWidgetConfigurationRepository> listWidgetConfigurationRepositoryProvider) {
    return new ListWidgetProvider_MembersInjector(categoryRepositoryProvider, listWidgetConfigurationRepositoryProvider);
  }

  @Override
  public void injectMembers(ListWidgetProvider instance) {
    // Fields are set in order: category repository first, then configuration repository. Calling
    // injectMembers() again replaces both fields with freshly fetched values.
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
    injectListWidgetConfigurationRepository(instance, listWidgetConfigurationRepositoryProvider.get());
  }

  /**
   * There is no null check, so a null repository is stored as is.
   */
  public static void injectCategoryRepository(ListWidgetProvider instance,
      CategoryRepository categoryRepository) {
    instance.categoryRepository = categoryRepository;
  }

  /**
   * Writes only this one field and leaves the category repository untouched. It can be used on its
   * own when the value is already known.
   */
  public static void injectListWidgetConfigurationRepository(ListWidgetProvider instance,
      ListWidgetConfigurationRepository listWidgetConfigurationRepository) {
    instance.listWidgetConfigurationRepository = listWidgetConfigurationRepository;
  }
}
