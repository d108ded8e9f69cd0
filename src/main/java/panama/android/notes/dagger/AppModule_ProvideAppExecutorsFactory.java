/*
 * Factory that hands out the AppExecutors made by AppModule and refuses a null result from the
 * module method.
 */
package panama.android.notes.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import panama.android.notes.support.AppExecutors;

public final class AppModule_ProvideAppExecutorsFactory
    implements Factory<AppExecutors> {
  private final AppModule module;

  public AppModule_ProvideAppExecutorsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppExecutors get() {
    // The null check throws NullPointerException with this message instead of passing null to a
    // dependent.
    return Preconditions.checkNotNull(
        module.provideAppExecutors(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppExecutors> create(AppModule module) {
    return new AppModule_ProvideAppExecutorsFactory(module);
  }

  /** Proxies {@link AppModule#provideAppExecutors()}. */
  public static AppExecutors proxyProvideAppExecutors(AppModule instance) {
    return instance.provideAppExecutors();
  }
}
