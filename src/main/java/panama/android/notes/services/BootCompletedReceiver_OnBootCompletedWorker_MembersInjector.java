/*
 * Fills the fields of the worker nested in the boot completed receiver with a category repository,
 * an entry repository and reminder utilities. Each injectMembers call takes one value from each
 * held provider and stores it via the per-field static helper; the helpers can also be used on
 * their own. The set of fields matches the remind worker's injector.
 */
package panama.android.notes.services;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.services.BootCompletedReceiver.OnBootCompletedWorker;
import panama.android.notes.support.ReminderUtils;

public final class BootCompletedReceiver_OnBootCompletedWorker_MembersInjector implements MembersInjector<OnBootCompletedWorker> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  private final Provider<ReminderUtils> reminderUtilsProvider;

  public BootCompletedReceiver_OnBootCompletedWorker_MembersInjector(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.reminderUtilsProvider = reminderUtilsProvider;
  }

  /**
   * Static entry point that only wraps the three providers; no value is fetched here.
   */
  public static MembersInjector<OnBootCompletedWorker> create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider) {
    return new BootCompletedReceiver_OnBootCompletedWorker_MembersInjector(categoryRepositoryProvider, entryRepositoryProvider, reminderUtilsProvider);
  }

  @Override
  public void injectMembers(OnBootCompletedWorker instance) {
    // Values are fetched and written one by one, category repository first; if a get throws,
    // fields after it are not set.
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
    injectEntryRepository(instance, entryRepositoryProvider.get());
    injectReminderUtils(instance, reminderUtilsProvider.get());
  }

  public static void injectCategoryRepository(OnBootCompletedWorker instance,
      CategoryRepository categoryRepository) {
    instance.categoryRepository = categoryRepository;
  }

  public static void injectEntryRepository(OnBootCompletedWorker instance,
      EntryRepository entryRepository) {
    instance.entryRepository = entryRepository;
  }

  public static void injectReminderUtils(OnBootCompletedWorker instance,
      ReminderUtils reminderUtils) {
    // Plain assignment with no null check.
    instance.reminderUtils = reminderUtils;
  }
}
