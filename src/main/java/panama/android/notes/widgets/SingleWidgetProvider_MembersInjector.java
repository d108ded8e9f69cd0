/*
 * Sets the CategoryRepository, EntryRepository and SingleWidgetConfigurationRepository fields on
 * an existing SingleWidgetProvider. The constructor or create() stores one provider per field.
 * injectMembers() fetches a value from each provider and passes it to a static setter. The setters
 * assign fields directly, so those fields must not be private.
 */
package panama.android.notes.widgets;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;

public final class SingleWidgetProvider_MembersInjector implements MembersInjector<SingleWidgetProvider> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  private final Provider<SingleWidgetConfigurationRepository> configurationRepositoryProvider;

  public SingleWidgetProvider_MembersInjector(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<SingleWidgetConfigurationRepository> configurationRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.configurationRepositoryProvider = configurationRepositoryProvider;
  }

  public static MembersInjector<SingleWidgetProvider> create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<SingleWidgetConfigurationRepository> configurationRepositoryProvider) {
    return new SingleWidgetProvider_MembersInjector(categoryRepositoryProvider, entryRepositoryProvider, configurationRepositoryProvider);
  }

  @Override
  public void injectMembers(SingleWidgetProvider instance) {
    // Injection order is category repository, entry repository, configuration repository. A second
    // call fetches new values and overwrites all three.
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
    injectEntryRepository(instance, entryRepositoryProvider.get());
    injectConfigurationRepository(instance, configurationRepositoryProvider.get());
  }

  /**
   * Each static setter writes only its own field, without checks, so a null argument is stored as
   * null.
   */
  public static void injectCategoryRepository(SingleWidgetProvider instance,
      CategoryRepository categoryRepository) {
    instance.categoryRepository = categoryRepository;
  }

  public static void injectEntryRepository(SingleWidgetProvider instance,
      EntryRepository entryRepository) {
    instance.entryRepository = entryRepository;
  }

  /**
   * Usable alone when a configuration repository is already in hand, setting the field without
   * building a provider.
   */
  public static void injectConfigurationRepository(SingleWidgetProvider instance,
      SingleWidgetConfigurationRepository configurationRepository) {
    instance.configurationRepository = configurationRepository;
  }
}
