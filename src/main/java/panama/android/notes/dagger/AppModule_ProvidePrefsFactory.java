/*
 * Builds Prefs from the module, taking the Context from another provider. get() resolves the
 * context first and then hands it to the static providePrefs, which the component can also call
 * directly with a Context it already has.
 */
package panama.android.notes.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import panama.android.notes.support.Prefs;

/**
 * Every get() builds new Prefs; the component wraps this factory in DoubleCheck for one instance.
 */
public final class AppModule_ProvidePrefsFactory implements Factory<Prefs> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidePrefsFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Prefs get() {
    return providePrefs(module, contextProvider.get());
  }

  public static AppModule_ProvidePrefsFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidePrefsFactory(module, contextProvider);
  }

  public static Prefs providePrefs(AppModule instance, Context context) {
    // A null Prefs from the module throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.providePrefs(context));
  }
}
