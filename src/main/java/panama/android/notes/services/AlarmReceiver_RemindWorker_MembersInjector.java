/*
 * Fills the three fields a remind worker nested in the alarm receiver needs: a category
 * repository, an entry repository and reminder utilities. The injector keeps one provider per
 * field; injectMembers asks each in turn and writes the result through a static helper per field,
 * so code holding ready-made values can set one field without the injector.
 */
package panama.android.notes.services;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.services.AlarmReceiver.RemindWorker;
import panama.android.notes.support.ReminderUtils;

public final class AlarmReceiver_RemindWorker_MembersInjector implements MembersInjector<RemindWorker> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  private final Provider<ReminderUtils> reminderUtilsProvider;

  public AlarmReceiver_RemindWorker_MembersInjector(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.reminderUtilsProvider = reminderUtilsProvider;
  }

  public static MembersInjector<RemindWorker> create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider) {
    return new AlarmReceiver_RemindWorker_MembersInjector(categoryRepositoryProvider, entryRepositoryProvider, reminderUtilsProvider);
  }

  @Override
  public void injectMembers(RemindWorker instance) {
    // Fields are set in the order category repository, entry repository, reminder utilities; a
    // throwing provider leaves the later fields untouched.
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
    injectEntryRepository(instance, entryRepositoryProvider.get());
    injectReminderUtils(instance, reminderUtilsProvider.get());
  }

  public static void injectCategoryRepository(RemindWorker instance,
      CategoryRepository categoryRepository) {
    instance.categoryRepository = categoryRepository;
  }

  public static void injectEntryRepository(RemindWorker instance,
      EntryRepository entryRepository) {
    instance.entryRepository = entryRepository;
  }

  public static void injectReminderUtils(RemindWorker instance, ReminderUtils reminderUtils) {
    // Direct write into the worker's field, which therefore has at least package access; nothing
    // is checked, so a null value is stored as is.
    instance.reminderUtils = reminderUtils;
  }
}
