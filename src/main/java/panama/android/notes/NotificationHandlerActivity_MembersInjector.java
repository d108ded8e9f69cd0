/*
 * Fills NotificationHandlerActivity's repository and reminder-helper fields from two stored Dagger
 * providers. injectMembers sets both fields at once and rejects a null activity. The two static
 * methods each set a single field from a provider passed in.
 */
package panama.android.notes;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.ReminderUtils;

public final class NotificationHandlerActivity_MembersInjector implements MembersInjector<NotificationHandlerActivity> {
  private final Provider<EntryRepository> mEntryRepositoryProvider;

  private final Provider<ReminderUtils> mReminderUtilsProvider;

  public NotificationHandlerActivity_MembersInjector(
      Provider<EntryRepository> mEntryRepositoryProvider,
      Provider<ReminderUtils> mReminderUtilsProvider) {
    this.mEntryRepositoryProvider = mEntryRepositoryProvider;
    this.mReminderUtilsProvider = mReminderUtilsProvider;
  }

  public static MembersInjector<NotificationHandlerActivity> create(
      Provider<EntryRepository> mEntryRepositoryProvider,
      Provider<ReminderUtils> mReminderUtilsProvider) {
    return new NotificationHandlerActivity_MembersInjector(mEntryRepositoryProvider, mReminderUtilsProvider);
  }

  @Override
  public void injectMembers(NotificationHandlerActivity instance) {
    // Throws with a descriptive message, so a null activity is caught before any provider is
    // asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEntryRepository = mEntryRepositoryProvider.get();
    // Each provider's get() runs on every call, so repeated injection replaces both fields with
    // whatever the providers hand out then.
    instance.mReminderUtils = mReminderUtilsProvider.get();
  }

  /**
   * Sets only the repository field and has no null check, so a null instance fails with a plain
   * NullPointerException on the assignment.
   */
  public static void injectMEntryRepository(NotificationHandlerActivity instance,
      Provider<EntryRepository> mEntryRepositoryProvider) {
    instance.mEntryRepository = mEntryRepositoryProvider.get();
  }

  public static void injectMReminderUtils(NotificationHandlerActivity instance,
      Provider<ReminderUtils> mReminderUtilsProvider) {
    instance.mReminderUtils = mReminderUtilsProvider.get();
  }
}
