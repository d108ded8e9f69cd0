/*
 * Returns the module's App on each get(), going through the static provideApp so that callers
 * without a factory get the same null check.
 */
package panama.android.notes.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import panama.android.notes.App;

public final class AppModule_ProvideAppFactory implements Factory<App> {
  private final AppModule module;

  public AppModule_ProvideAppFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public App get() {
    return provideApp(module);
  }

  public static AppModule_ProvideAppFactory create(AppModule module) {
    return new AppModule_ProvideAppFactory(module);
  }

  public static App provideApp(AppModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module ever returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideApp());
  }
}
