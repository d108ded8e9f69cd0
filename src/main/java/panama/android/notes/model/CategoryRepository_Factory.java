/*
 * Builds category repositories from a context and a prefs object. get() pulls one of each from the
 * stored providers on every call and passes them to newInstance, which constructs a new repository
 * each time; create and newInstance let callers build the factory or the repository without the
 * constructor.
 */
package panama.android.notes.model;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import panama.android.notes.support.Prefs;

public final class CategoryRepository_Factory implements Factory<CategoryRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Prefs> prefsProvider;

  public CategoryRepository_Factory(Provider<Context> contextProvider,
      Provider<Prefs> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public CategoryRepository get() {
    return newInstance(contextProvider.get(), prefsProvider.get());
  }

  public static CategoryRepository_Factory create(Provider<Context> contextProvider,
      Provider<Prefs> prefsProvider) {
    return new CategoryRepository_Factory(contextProvider, prefsProvider);
  }

  public static CategoryRepository newInstance(Context context, Prefs prefs) {
    return new CategoryRepository(context, prefs);
  }
}
