/*
 * Fills the CategoryRepository and ListWidgetConfigurationRepository fields of an already
 * constructed ListWidgetConfigurationViewModel. The constructor or create() stores the providers.
 * injectMembers() queries each provider and hands the result to a static setter. The setter writes
 * the field directly, so both fields must be reachable from this package.
 */
package panama.android.notes.widgets;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;

public final class ListWidgetConfigurationViewModel_MembersInjector implements MembersInjector<ListWidgetConfigurationViewModel> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<ListWidgetConfigurationRepository> listWidgetConfigurationRepositoryProvider;

  public ListWidgetConfigurationViewModel_MembersInjector(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ListWidgetConfigurationRepository> listWidgetConfigurationRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.listWidgetConfigurationRepositoryProvider = listWidgetConfigurationRepositoryProvider;
  }

  public static MembersInjector<ListWidgetConfigurationViewModel> create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ListWidgetConfigurationRepository> listWidgetConfigurationRepositoryProvider) {
    return new ListWidgetConfigurationViewModel_MembersInjector(categoryRepositoryProvider, listWidgetConfigurationRepositoryProvider);
  }

  @Override
  public void injectMembers(ListWidgetConfigurationViewModel instance) {
    // The category repository is set before the configuration repository. If a provider throws,
    // fields set earlier stay set and later ones keep their previous values.
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
    injectListWidgetConfigurationRepository(instance, listWidgetConfigurationRepositoryProvider.get());
  }

  /**
   * This setter is static, so a single field can be set without a provider. A null instance fails
   * with NullPointerException on the assignment.
   */
  public static void injectCategoryRepository(ListWidgetConfigurationViewModel instance,
      CategoryRepository categoryRepository) {
    instance.categoryRepository = categoryRepository;
  }

  public static void injectListWidgetConfigurationRepository(
      ListWidgetConfigurationViewModel instance,
      ListWidgetConfigurationRepository listWidgetConfigurationRepository) {
    instance.listWidgetConfigurationRepository = listWidgetConfigurationRepository;
  }
}
