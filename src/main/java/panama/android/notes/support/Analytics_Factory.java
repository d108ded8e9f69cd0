/*
 * Builds Analytics objects from a Context that comes from a Dagger Provider. get() asks that
 * provider for a Context only when it runs, and each call constructs a fresh Analytics.
 */
package panama.android.notes.support;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class Analytics_Factory implements Factory<Analytics> {
  private final Provider<Context> contextProvider;

  public Analytics_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Analytics get() {
    return newInstance(contextProvider.get());
  }

  public static Analytics_Factory create(Provider<Context> contextProvider) {
    return new Analytics_Factory(contextProvider);
  }

  public static Analytics newInstance(Context context) {
    return new Analytics(context);
  }
}
