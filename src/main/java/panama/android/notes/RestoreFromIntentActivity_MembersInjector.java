/*
 * Sets RestoreFromIntentActivity's backupManager field from a Dagger provider. This happens either
 * through injectMembers, which first rejects a null activity, or through the static
 * injectBackupManager, which has no such check. The activity's isBackupFile reads this field, so
 * one of the two must have run before it.
 */
package panama.android.notes;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.support.BackupManager;

public final class RestoreFromIntentActivity_MembersInjector implements MembersInjector<RestoreFromIntentActivity> {
  private final Provider<BackupManager> backupManagerProvider;

  public RestoreFromIntentActivity_MembersInjector(
      Provider<BackupManager> backupManagerProvider) {
    this.backupManagerProvider = backupManagerProvider;
  }

  public static MembersInjector<RestoreFromIntentActivity> create(
      Provider<BackupManager> backupManagerProvider) {
    return new RestoreFromIntentActivity_MembersInjector(backupManagerProvider);
  }

  @Override
  public void injectMembers(RestoreFromIntentActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so a scoped provider returns its shared BackupManager and
    // an unscoped one returns a new instance.
    instance.backupManager = backupManagerProvider.get();
  }

  public static void injectBackupManager(RestoreFromIntentActivity instance,
      Provider<BackupManager> backupManagerProvider) {
    instance.backupManager = backupManagerProvider.get();
  }
}
