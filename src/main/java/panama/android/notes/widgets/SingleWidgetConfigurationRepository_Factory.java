/*
 * Builds SingleWidgetConfigurationRepository objects from a Context. The Context provider is held
 * from construction and asked for a value only inside get().
 */
package panama.android.notes.widgets;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SingleWidgetConfigurationRepository_Factory implements Factory<SingleWidgetConfigurationRepository> {
  private final Provider<Context> contextProvider;

  public SingleWidgetConfigurationRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SingleWidgetConfigurationRepository get() {
    // Each call returns a new repository, so sharing one instance is left to whatever holds this
    // factory.
    return newInstance(contextProvider.get());
  }

  public static SingleWidgetConfigurationRepository_Factory create(
      Provider<Context> contextProvider) {
    return new SingleWidgetConfigurationRepository_Factory(contextProvider);
  }

  public static SingleWidgetConfigurationRepository newInstance(Context context) {
    return new SingleWidgetConfigurationRepository(context);
  }
}
