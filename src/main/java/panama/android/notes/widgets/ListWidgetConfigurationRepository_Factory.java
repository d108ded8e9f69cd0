/*
 * Builds ListWidgetConfigurationRepository objects from a Context taken from a Dagger provider.
 * The provider is stored at construction and queried only in get(), which creates a new repository
 * on every call.
 */
package panama.android.notes.widgets;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ListWidgetConfigurationRepository_Factory implements Factory<ListWidgetConfigurationRepository> {
  private final Provider<Context> contextProvider;

  public ListWidgetConfigurationRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ListWidgetConfigurationRepository get() {
    return newInstance(contextProvider.get());
  }

  public static ListWidgetConfigurationRepository_Factory create(Provider<Context> contextProvider) {
    return new ListWidgetConfigurationRepository_Factory(contextProvider);
  }

  /**
   * Lets a caller that already has a Context skip the provider.
   */
  public static ListWidgetConfigurationRepository newInstance(Context context) {
    return new ListWidgetConfigurationRepository(context);
  }
}
