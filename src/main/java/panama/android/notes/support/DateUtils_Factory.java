/*
 * Builds DateUtils objects from a Context. The Context provider is queried on each get(), and each
 * call constructs a new DateUtils rather than returning a cached one.
 */
package panama.android.notes.support;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DateUtils_Factory implements Factory<DateUtils> {
  private final Provider<Context> contextProvider;

  public DateUtils_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DateUtils get() {
    return newInstance(contextProvider.get());
  }

  public static DateUtils_Factory create(Provider<Context> contextProvider) {
    return new DateUtils_Factory(contextProvider);
  }

  public static DateUtils newInstance(Context context) {
    return new DateUtils(context);
  }
}
