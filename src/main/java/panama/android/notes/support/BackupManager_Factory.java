/*
 * Builds BackupManager objects from eight dependencies held as Dagger providers. Seven of them are
 * resolved on each get(). AppMigrator is passed as a Lazy wrapper instead, so it is not created
 * when the BackupManager is built. create() and the constructor only store providers, and get()
 * does the resolving. newInstance() takes the resolved values plus the Lazy and calls the
 * BackupManager constructor.
 */
package panama.android.notes.support;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;

public final class BackupManager_Factory implements Factory<BackupManager> {
  private final Provider<Context> contextProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<AttachmentManager> attachmentManagerProvider;

  private final Provider<VaultManager> vaultManagerProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  private final Provider<ReminderUtils> reminderUtilsProvider;

  /**
   * This provider is not resolved in get(); it reaches BackupManager only through
   * DoubleCheck.lazy.
   */
  private final Provider<AppMigrator> appMigratorProvider;

  public BackupManager_Factory(Provider<Context> contextProvider, Provider<Prefs> prefsProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<AttachmentManager> attachmentManagerProvider,
      Provider<VaultManager> vaultManagerProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider,
      Provider<AppMigrator> appMigratorProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.attachmentManagerProvider = attachmentManagerProvider;
    this.vaultManagerProvider = vaultManagerProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.reminderUtilsProvider = reminderUtilsProvider;
    this.appMigratorProvider = appMigratorProvider;
  }

  @Override
  public BackupManager get() {
    // DoubleCheck.lazy wraps the provider so that AppMigrator is fetched on the first Lazy.get(),
    // and that same object is returned on later calls of that Lazy. The other seven providers are
    // called here, left to right, before the constructor runs. A new Lazy is made on every get(),
    // so the memoized value is held per Lazy and not shared through this factory.
    return newInstance(contextProvider.get(), prefsProvider.get(), categoryRepositoryProvider.get(), attachmentManagerProvider.get(), vaultManagerProvider.get(), entryRepositoryProvider.get(), reminderUtilsProvider.get(), DoubleCheck.lazy(appMigratorProvider));
  }

  public static BackupManager_Factory create(Provider<Context> contextProvider,
      Provider<Prefs> prefsProvider, Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<AttachmentManager> attachmentManagerProvider,
      Provider<VaultManager> vaultManagerProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider,
      Provider<AppMigrator> appMigratorProvider) {
    return new BackupManager_Factory(contextProvider, prefsProvider, categoryRepositoryProvider, attachmentManagerProvider, vaultManagerProvider, entryRepositoryProvider, reminderUtilsProvider, appMigratorProvider);
  }

  /**
   * AppMigrator is taken as a Lazy here, so a caller building a BackupManager directly must supply
   * a Lazy rather than an instance.
   */
  public static BackupManager newInstance(Context context, Prefs prefs,
      CategoryRepository categoryRepository, AttachmentManager attachmentManager,
      VaultManager vaultManager, EntryRepository entryRepository, ReminderUtils reminderUtils,
      Lazy<AppMigrator> lazyAppMigrator) {
    return new BackupManager(context, prefs, categoryRepository, attachmentManager, vaultManager, entryRepository, reminderUtils, lazyAppMigrator);
  }
}
