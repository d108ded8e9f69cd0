/*
 * Builds ReminderUtils objects from a Context and a CategoryRepository, taking both from Dagger
 * providers only when get() runs.
 */
package panama.android.notes.support;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;

public final class ReminderUtils_Factory implements Factory<ReminderUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  public ReminderUtils_Factory(Provider<Context> contextProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  @Override
  public ReminderUtils get() {
    // The Context is fetched before the CategoryRepository. Each call builds a separate
    // ReminderUtils, so any sharing of one instance has to happen outside this factory.
    return newInstance(contextProvider.get(), categoryRepositoryProvider.get());
  }

  public static ReminderUtils_Factory create(Provider<Context> contextProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    return new ReminderUtils_Factory(contextProvider, categoryRepositoryProvider);
  }

  /**
   * This is the static entry point for building a ReminderUtils from values already in hand.
   */
  public static ReminderUtils newInstance(Context context,
      CategoryRepository categoryRepository) {
    return new ReminderUtils(context, categoryRepository);
  }
}
