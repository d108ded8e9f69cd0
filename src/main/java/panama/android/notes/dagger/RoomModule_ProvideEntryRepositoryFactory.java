/*
 * Builds the EntryRepository through RoomModule from four dependencies, each drawn from its own
 * provider. get() calls contextProvider, prefsProvider, categoryRepositoryProvider and
 * reminderUtilsProvider in that order. It passes the results to the static provideEntryRepository,
 * which calls the module and rejects a null result. The static method also serves callers that
 * already hold the four values.
 */
package panama.android.notes.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.Prefs;
import panama.android.notes.support.ReminderUtils;

/**
 * Resolves the four providers in parameter order on each get(); the component wraps this factory
 * in DoubleCheck for one repository.
 */
public final class RoomModule_ProvideEntryRepositoryFactory implements Factory<EntryRepository> {
  private final RoomModule module;

  /**
   * The four providers are stored unresolved; nothing is asked of them until get().
   */
  private final Provider<Context> contextProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<ReminderUtils> reminderUtilsProvider;

  public RoomModule_ProvideEntryRepositoryFactory(RoomModule module,
      Provider<Context> contextProvider, Provider<Prefs> prefsProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.reminderUtilsProvider = reminderUtilsProvider;
  }

  @Override
  public EntryRepository get() {
    // Each call resolves all four providers again before the module runs.
    return provideEntryRepository(module, contextProvider.get(), prefsProvider.get(), categoryRepositoryProvider.get(), reminderUtilsProvider.get());
  }

  public static RoomModule_ProvideEntryRepositoryFactory create(RoomModule module,
      Provider<Context> contextProvider, Provider<Prefs> prefsProvider,
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ReminderUtils> reminderUtilsProvider) {
    return new RoomModule_ProvideEntryRepositoryFactory(module, contextProvider, prefsProvider, categoryRepositoryProvider, reminderUtilsProvider);
  }

  public static EntryRepository provideEntryRepository(RoomModule instance, Context context,
      Prefs prefs, CategoryRepository categoryRepository, ReminderUtils reminderUtils) {
    // The argument order here must match the module's provideEntryRepository signature: context,
    // prefs, category repository, reminder utils.
    return Preconditions.checkNotNullFromProvides(instance.provideEntryRepository(context, prefs, categoryRepository, reminderUtils));
  }
}
