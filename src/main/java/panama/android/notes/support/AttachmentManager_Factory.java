/*
 * Builds AttachmentManager objects from a Context, a Prefs and an EntryRepository. The three
 * providers are held from construction onward, but none is asked for a value until get() runs.
 * get() then passes the three results to newInstance.
 */
package panama.android.notes.support;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import panama.android.notes.model.EntryRepository;

public final class AttachmentManager_Factory implements Factory<AttachmentManager> {
  private final Provider<Context> contextProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  public AttachmentManager_Factory(Provider<Context> contextProvider, Provider<Prefs> prefsProvider,
      Provider<EntryRepository> entryRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
  }

  @Override
  public AttachmentManager get() {
    // The providers are queried in the order Context, Prefs, EntryRepository, and each call
    // returns a new AttachmentManager.
    return newInstance(contextProvider.get(), prefsProvider.get(), entryRepositoryProvider.get());
  }

  public static AttachmentManager_Factory create(Provider<Context> contextProvider,
      Provider<Prefs> prefsProvider, Provider<EntryRepository> entryRepositoryProvider) {
    return new AttachmentManager_Factory(contextProvider, prefsProvider, entryRepositoryProvider);
  }

  /**
   * This method is static, so a caller that already holds the three dependencies can build an
   * AttachmentManager without a factory or providers.
   */
  public static AttachmentManager newInstance(Context context, Prefs prefs,
      EntryRepository entryRepository) {
    return new AttachmentManager(context, prefs, entryRepository);
  }
}
