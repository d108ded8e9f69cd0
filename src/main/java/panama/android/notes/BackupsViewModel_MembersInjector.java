/*
 * Sets the backupManager and prefs fields of a BackupsViewModel from two providers, fetching both
 * values each time injectMembers runs; each static setter assigns one field directly.
 */
package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.support.BackupManager;
import panama.android.notes.support.Prefs;

public final class BackupsViewModel_MembersInjector implements MembersInjector<BackupsViewModel> {
    private final Provider<BackupManager> backupManagerProvider;

    private final Provider<Prefs> prefsProvider;

    public BackupsViewModel_MembersInjector(Provider<BackupManager> backupManagerProvider,
            Provider<Prefs> prefsProvider) {
        this.backupManagerProvider = backupManagerProvider;
        this.prefsProvider = prefsProvider;
    }

    public static MembersInjector<BackupsViewModel> create(Provider<BackupManager> backupManagerProvider,
            Provider<Prefs> prefsProvider) {
        return new BackupsViewModel_MembersInjector(backupManagerProvider, prefsProvider);
    }

    /**
     * backupManager is set before prefs; if backupManagerProvider.get throws, neither field is
     * assigned.
     */
    @Override
    public void injectMembers(BackupsViewModel instance) {
        injectBackupManager(instance, backupManagerProvider.get());
        injectPrefs(instance, prefsProvider.get());
    }

    public static void injectBackupManager(BackupsViewModel instance,
            BackupManager backupManager) {
        instance.backupManager = backupManager;
    }

    public static void injectPrefs(BackupsViewModel instance, Prefs prefs) {
        instance.prefs = prefs;
    }
}
