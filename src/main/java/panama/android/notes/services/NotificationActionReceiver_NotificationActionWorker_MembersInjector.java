/*
 * Fills the entry repository and reminder utilities fields of the worker nested in the
 * notification action receiver. injectMembers gets one value from each held provider, entry
 * repository first, and writes each through its own static helper; unlike the other two worker
 * injectors it sets no category repository.
 */
package panama.android.notes.services;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.EntryRepository;
import panama.android.notes.services.NotificationActionReceiver.NotificationActionWorker;
import panama.android.notes.support.ReminderUtils;

public final class NotificationActionReceiver_NotificationActionWorker_MembersInjector implements MembersInjector<NotificationActionWorker> {
  private final Provider<EntryRepository> entryRepositoryProvider;

  private final Provider<ReminderUtils> reminderUtilsProvider;

  public NotificationActionReceiver_NotificationActionWorker_MembersInjector(
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider) {
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.reminderUtilsProvider = reminderUtilsProvider;
  }

  public static MembersInjector<NotificationActionWorker> create(
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider) {
    return new NotificationActionReceiver_NotificationActionWorker_MembersInjector(entryRepositoryProvider, reminderUtilsProvider);
  }

  @Override
  public void injectMembers(NotificationActionWorker instance) {
    // If the entry repository provider throws, the reminder utilities field is left as it was.
    injectEntryRepository(instance, entryRepositoryProvider.get());
    injectReminderUtils(instance, reminderUtilsProvider.get());
  }

  public static void injectEntryRepository(NotificationActionWorker instance,
      EntryRepository entryRepository) {
    instance.entryRepository = entryRepository;
  }

  public static void injectReminderUtils(NotificationActionWorker instance,
      ReminderUtils reminderUtils) {
    // Replaces whatever the field held; calling the helper twice keeps only the last value.
    instance.reminderUtils = reminderUtils;
  }
}
