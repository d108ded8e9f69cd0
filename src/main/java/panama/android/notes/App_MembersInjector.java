/*
 * Sets the eight dependency fields of App. Six are filled with values taken from their Provider at
 * injection time. entryRepository and reminderUtils instead receive Dagger Lazy wrappers, so those
 * two objects are not obtained until App first calls get on them; after that the same instance is
 * returned. injectMembers drives the sequence, and each public static setter assigns one field and
 * can also be used on its own.
 */
package panama.android.notes;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import panama.android.notes.model.EntryDao;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.AppMigrator;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.BackupManager;
import panama.android.notes.support.Prefs;
import panama.android.notes.support.ReminderUtils;
import panama.android.notes.support.VaultManager;

public final class App_MembersInjector implements MembersInjector<App> {
    private final Provider<Prefs> prefsProvider;

    private final Provider<BackupManager> backupManagerProvider;

    private final Provider<AttachmentManager> attachmentManagerProvider;

    private final Provider<VaultManager> vaultManagerProvider;

    private final Provider<EntryDao> entryDaoProvider;

    private final Provider<EntryRepository> entryRepositoryProvider;

    private final Provider<ReminderUtils> reminderUtilsProvider;

    private final Provider<AppMigrator> appMigratorProvider;

    /**
     * Keeps the eight providers; none of them is called here.
     */
    public App_MembersInjector(Provider<Prefs> prefsProvider,
            Provider<BackupManager> backupManagerProvider,
            Provider<AttachmentManager> attachmentManagerProvider,
            Provider<VaultManager> vaultManagerProvider,
            Provider<EntryDao> entryDaoProvider,
            Provider<EntryRepository> entryRepositoryProvider,
            Provider<ReminderUtils> reminderUtilsProvider,
            Provider<AppMigrator> appMigratorProvider) {
        this.prefsProvider = prefsProvider;
        this.backupManagerProvider = backupManagerProvider;
        this.attachmentManagerProvider = attachmentManagerProvider;
        this.vaultManagerProvider = vaultManagerProvider;
        this.entryDaoProvider = entryDaoProvider;
        this.entryRepositoryProvider = entryRepositoryProvider;
        this.reminderUtilsProvider = reminderUtilsProvider;
        this.appMigratorProvider = appMigratorProvider;
    }

    /**
     * Static factory returning the same injector the constructor builds, typed as
     * MembersInjector<App>.
     */
    public static MembersInjector<App> create(Provider<Prefs> prefsProvider,
            Provider<BackupManager> backupManagerProvider,
            Provider<AttachmentManager> attachmentManagerProvider,
            Provider<VaultManager> vaultManagerProvider,
            Provider<EntryDao> entryDaoProvider,
            Provider<EntryRepository> entryRepositoryProvider,
            Provider<ReminderUtils> reminderUtilsProvider,
            Provider<AppMigrator> appMigratorProvider) {
        return new App_MembersInjector(prefsProvider, backupManagerProvider, attachmentManagerProvider, vaultManagerProvider, entryDaoProvider, entryRepositoryProvider, reminderUtilsProvider, appMigratorProvider);
    }

    /**
     * Assigns fields in declaration order, and a throwing get stops the sequence. For example, if
     * vaultManagerProvider throws, prefs, backupManager and attachmentManager are already set, but
     * entryDao, entryRepository, reminderUtils and appMigrator are not.
     */
    @Override
    public void injectMembers(App instance) {
        injectPrefs(instance, prefsProvider.get());
        injectBackupManager(instance, backupManagerProvider.get());
        injectAttachmentManager(instance, attachmentManagerProvider.get());
        injectVaultManager(instance, vaultManagerProvider.get());
        injectEntryDao(instance, entryDaoProvider.get());
        // DoubleCheck.lazy wraps the provider instead of calling it. Obtaining the EntryRepository
        // is deferred to the first Lazy.get, and the result is cached with double-checked locking
        // for every later call.
        injectEntryRepository(instance, DoubleCheck.lazy(entryRepositoryProvider));
        // ReminderUtils is deferred the same way, so nothing is fetched from reminderUtilsProvider
        // at injection time.
        injectReminderUtils(instance, DoubleCheck.lazy(reminderUtilsProvider));
        injectAppMigrator(instance, appMigratorProvider.get());
    }

    public static void injectPrefs(App instance, Prefs prefs) {
        instance.prefs = prefs;
    }

    public static void injectBackupManager(App instance, BackupManager backupManager) {
        instance.backupManager = backupManager;
    }

    public static void injectAttachmentManager(App instance,
            AttachmentManager attachmentManager) {
        instance.attachmentManager = attachmentManager;
    }

    public static void injectVaultManager(App instance, VaultManager vaultManager) {
        instance.vaultManager = vaultManager;
    }

    public static void injectEntryDao(App instance, EntryDao entryDao) {
        instance.entryDao = entryDao;
    }

    /**
     * Takes the Lazy itself rather than an EntryRepository, matching the field's type; a caller
     * using this setter directly must supply its own Lazy.
     */
    public static void injectEntryRepository(App instance,
            Lazy<EntryRepository> entryRepository) {
        instance.entryRepository = entryRepository;
    }

    public static void injectReminderUtils(App instance,
            Lazy<ReminderUtils> reminderUtils) {
        instance.reminderUtils = reminderUtils;
    }

    public static void injectAppMigrator(App instance, AppMigrator appMigrator) {
        instance.appMigrator = appMigrator;
    }
}
