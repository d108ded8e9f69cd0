/*
 * Fills vaultManager, prefs, entryRepository and reminderUtils on a BaseNotesViewModel.
 * injectMembers fetches each value from its Provider when it runs and passes it to a static setter
 * that assigns the field directly. All four values are fetched eagerly, including EntryRepository
 * and ReminderUtils, which App's injector wraps in Lazy instead.
 */
package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.Prefs;
import panama.android.notes.support.ReminderUtils;
import panama.android.notes.support.VaultManager;

public final class BaseNotesViewModel_MembersInjector implements MembersInjector<BaseNotesViewModel> {
    private final Provider<VaultManager> vaultManagerProvider;

    private final Provider<Prefs> prefsProvider;

    private final Provider<EntryRepository> entryRepositoryProvider;

    private final Provider<ReminderUtils> reminderUtilsProvider;

    public BaseNotesViewModel_MembersInjector(Provider<VaultManager> vaultManagerProvider,
            Provider<Prefs> prefsProvider,
            Provider<EntryRepository> entryRepositoryProvider,
            Provider<ReminderUtils> reminderUtilsProvider) {
        this.vaultManagerProvider = vaultManagerProvider;
        this.prefsProvider = prefsProvider;
        this.entryRepositoryProvider = entryRepositoryProvider;
        this.reminderUtilsProvider = reminderUtilsProvider;
    }

    public static MembersInjector<BaseNotesViewModel> create(
            Provider<VaultManager> vaultManagerProvider,
            Provider<Prefs> prefsProvider,
            Provider<EntryRepository> entryRepositoryProvider,
            Provider<ReminderUtils> reminderUtilsProvider) {
        return new BaseNotesViewModel_MembersInjector(vaultManagerProvider, prefsProvider, entryRepositoryProvider, reminderUtilsProvider);
    }

    /**
     * Order is vaultManager, prefs, entryRepository, reminderUtils. Calling this again on the same
     * view model asks every provider again and overwrites the fields.
     */
    @Override
    public void injectMembers(BaseNotesViewModel instance) {
        injectVaultManager(instance, vaultManagerProvider.get());
        injectPrefs(instance, prefsProvider.get());
        injectEntryRepository(instance, entryRepositoryProvider.get());
        injectReminderUtils(instance, reminderUtilsProvider.get());
    }

    public static void injectVaultManager(BaseNotesViewModel instance, VaultManager vaultManager) {
        instance.vaultManager = vaultManager;
    }

    public static void injectPrefs(BaseNotesViewModel instance, Prefs prefs) {
        instance.prefs = prefs;
    }

    public static void injectEntryRepository(BaseNotesViewModel instance,
            EntryRepository entryRepository) {
        instance.entryRepository = entryRepository;
    }

    /**
     * Replaces whatever reminderUtils held, with no check for null.
     */
    public static void injectReminderUtils(BaseNotesViewModel instance,
            ReminderUtils reminderUtils) {
        instance.reminderUtils = reminderUtils;
    }
}
