/*
 * Dagger members injector for BackupRestoreViewModel that holds one provider per @Inject field.
 * injectMembers asks each provider for a value and writes it directly into the view model's
 * package-private fields. The two static methods each set one field from a given provider.
 */
package panama.android.notes;

import dagger.MembersInjector;

import javax.inject.Provider;

import panama.android.notes.support.AppExecutors;
import panama.android.notes.support.BackupManager;

public final class BackupRestoreViewModel_MembersInjector implements MembersInjector<BackupRestoreViewModel> {
  private final Provider<BackupManager> mBackupManagerProvider;

  private final Provider<AppExecutors> mAppExecutorsProvider;

  public BackupRestoreViewModel_MembersInjector(Provider<BackupManager> mBackupManagerProvider,
      Provider<AppExecutors> mAppExecutorsProvider) {
    this.mBackupManagerProvider = mBackupManagerProvider;
    this.mAppExecutorsProvider = mAppExecutorsProvider;
  }

  public static MembersInjector<BackupRestoreViewModel> create(
      Provider<BackupManager> mBackupManagerProvider, Provider<AppExecutors> mAppExecutorsProvider) {
    return new BackupRestoreViewModel_MembersInjector(mBackupManagerProvider, mAppExecutorsProvider);
  }

  @Override
  public void injectMembers(BackupRestoreViewModel instance) {
    // Rejects null up front, so a missing target fails with a clear message rather than on the
    // first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether the view model receives a shared instance
    // depends on the provider's scope.
    instance.mBackupManager = mBackupManagerProvider.get();
    instance.mAppExecutors = mAppExecutorsProvider.get();
  }

  public static void injectMBackupManager(
      BackupRestoreViewModel instance, Provider<BackupManager> mBackupManagerProvider) {
    // Unlike injectMembers, this setter has no null check, so a null instance fails with a plain
    // NullPointerException on the assignment.
    instance.mBackupManager = mBackupManagerProvider.get();
  }

  public static void injectMAppExecutors(
      BackupRestoreViewModel instance, Provider<AppExecutors> mAppExecutorsProvider) {
    instance.mAppExecutors = mAppExecutorsProvider.get();
  }
}
