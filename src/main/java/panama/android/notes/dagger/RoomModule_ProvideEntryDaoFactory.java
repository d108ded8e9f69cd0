/*
 * Hands out the RoomModule's EntryDao without holding any state of its own. Every get() calls the
 * module again, so sharing depends on what the module returns.
 */
package panama.android.notes.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import panama.android.notes.model.EntryDao;

/**
 * The DAO comes from the database the module built in its constructor.
 */
public final class RoomModule_ProvideEntryDaoFactory implements Factory<EntryDao> {
  private final RoomModule module;

  public RoomModule_ProvideEntryDaoFactory(RoomModule module) {
    this.module = module;
  }

  @Override
  public EntryDao get() {
    return provideEntryDao(module);
  }

  public static RoomModule_ProvideEntryDaoFactory create(RoomModule module) {
    return new RoomModule_ProvideEntryDaoFactory(module);
  }

  public static EntryDao provideEntryDao(RoomModule instance) {
    // Throws NullPointerException if the module yields null, rather than returning it.
    return Preconditions.checkNotNullFromProvides(instance.provideEntryDao());
  }
}
