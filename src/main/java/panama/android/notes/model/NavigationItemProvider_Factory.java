/*
 * Builds navigation item providers from a context and a category repository. get() asks both held
 * providers for a value on every call and passes them to newInstance, which constructs a new
 * object each time.
 */
package panama.android.notes.model;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NavigationItemProvider_Factory implements Factory<NavigationItemProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  public NavigationItemProvider_Factory(Provider<Context> contextProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  @Override
  public NavigationItemProvider get() {
    return newInstance(contextProvider.get(), categoryRepositoryProvider.get());
  }

  /**
   * Only stores the two providers; neither is asked for a value until get() runs.
   */
  public static NavigationItemProvider_Factory create(Provider<Context> contextProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    return new NavigationItemProvider_Factory(contextProvider, categoryRepositoryProvider);
  }

  public static NavigationItemProvider newInstance(Context context,
      CategoryRepository categoryRepository) {
    return new NavigationItemProvider(context, categoryRepository);
  }
}
