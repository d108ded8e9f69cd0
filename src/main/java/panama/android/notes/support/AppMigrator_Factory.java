/*
 * Builds AppMigrator objects from a Context and a Prefs. Both come from Dagger providers and are
 * fetched when get() runs, not when the factory is built.
 */
package panama.android.notes.support;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppMigrator_Factory implements Factory<AppMigrator> {
  private final Provider<Context> contextProvider;

  private final Provider<Prefs> prefsProvider;

  public AppMigrator_Factory(Provider<Context> contextProvider, Provider<Prefs> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AppMigrator get() {
    // Java evaluates arguments left to right, so the Context is requested before the Prefs. Each
    // call yields a new AppMigrator rather than a cached one.
    return newInstance(contextProvider.get(), prefsProvider.get());
  }

  public static AppMigrator_Factory create(Provider<Context> contextProvider,
      Provider<Prefs> prefsProvider) {
    return new AppMigrator_Factory(contextProvider, prefsProvider);
  }

  public static AppMigrator newInstance(Context context, Prefs prefs) {
    return new AppMigrator(context, prefs);
  }
}
