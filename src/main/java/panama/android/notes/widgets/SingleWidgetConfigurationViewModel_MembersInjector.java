/*
 * Fills the configuration repository, Prefs and EntryRepository fields of an existing
 * SingleWidgetConfigurationViewModel. Providers are kept from construction. injectMembers() asks
 * each provider for a value and passes it to a static setter. The setter assigns the field
 * directly, so the field must be visible from this package.
 */
package panama.android.notes.widgets;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.Prefs;

public final class SingleWidgetConfigurationViewModel_MembersInjector implements MembersInjector<SingleWidgetConfigurationViewModel> {
  private final Provider<SingleWidgetConfigurationRepository> configurationRepositoryProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  public SingleWidgetConfigurationViewModel_MembersInjector(
      Provider<SingleWidgetConfigurationRepository> configurationRepositoryProvider,
      Provider<Prefs> prefsProvider, Provider<EntryRepository> entryRepositoryProvider) {
    this.configurationRepositoryProvider = configurationRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
  }

  public static MembersInjector<SingleWidgetConfigurationViewModel> create(
      Provider<SingleWidgetConfigurationRepository> configurationRepositoryProvider,
      Provider<Prefs> prefsProvider, Provider<EntryRepository> entryRepositoryProvider) {
    return new SingleWidgetConfigurationViewModel_MembersInjector(configurationRepositoryProvider, prefsProvider, entryRepositoryProvider);
  }

  @Override
  public void injectMembers(SingleWidgetConfigurationViewModel instance) {
    // Fields are set in the order configuration repository, prefs, entry repository. If a provider
    // throws, earlier fields keep their new values and later ones are not touched.
    injectConfigurationRepository(instance, configurationRepositoryProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectEntryRepository(instance, entryRepositoryProvider.get());
  }

  public static void injectConfigurationRepository(SingleWidgetConfigurationViewModel instance,
      SingleWidgetConfigurationRepository configurationRepository) {
    instance.configurationRepository = configurationRepository;
  }

  /**
   * Stores the given Prefs as is, null included. A null instance raises NullPointerException on
   * the assignment.
   */
  public static void injectPrefs(SingleWidgetConfigurationViewModel instance, Prefs prefs) {
    instance.prefs = prefs;
  }

  /**
   * Can be called alone to replace only the entry repository, leaving the other two fields as they
   * were.
   */
  public static void injectEntryRepository(SingleWidgetConfigurationViewModel instance,
      EntryRepository entryRepository) {
    instance.entryRepository = entryRepository;
  }
}
