/*
 * Fills three fields of an entry factory: the category repository, the prefs and the entry
 * repository. injectMembers fetches each value from its own provider and writes it through a
 * matching static helper, one field at a time, so each helper can also be called alone to set or
 * replace a single field.
 */
package panama.android.notes.model;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.support.Prefs;

public final class EntryFactory_MembersInjector implements MembersInjector<EntryFactory> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  public EntryFactory_MembersInjector(Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<Prefs> prefsProvider, Provider<EntryRepository> entryRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
  }

  public static MembersInjector<EntryFactory> create(
      Provider<CategoryRepository> categoryRepositoryProvider, Provider<Prefs> prefsProvider,
      Provider<EntryRepository> entryRepositoryProvider) {
    return new EntryFactory_MembersInjector(categoryRepositoryProvider, prefsProvider, entryRepositoryProvider);
  }

  @Override
  public void injectMembers(EntryFactory instance) {
    // Fields are set in the order category repository, prefs, entry repository; if a provider's
    // get throws, the fields set before it stay set and the rest keep their old values.
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectEntryRepository(instance, entryRepositoryProvider.get());
  }

  public static void injectCategoryRepository(EntryFactory instance,
      CategoryRepository categoryRepository) {
    instance.categoryRepository = categoryRepository;
  }

  public static void injectPrefs(EntryFactory instance, Prefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectEntryRepository(EntryFactory instance,
      EntryRepository entryRepository) {
    instance.entryRepository = entryRepository;
  }
}
