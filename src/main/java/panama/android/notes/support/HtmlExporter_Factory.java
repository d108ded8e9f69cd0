/*
 * Builds HtmlExporter objects from a Context, an EntryRepository, an AttachmentManager and a
 * CategoryRepository, each held as a Dagger provider. The constructor or create() only stores the
 * providers. They are queried in get(), which hands the four values to newInstance() for
 * construction.
 */
package panama.android.notes.support;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;

public final class HtmlExporter_Factory implements Factory<HtmlExporter> {
  private final Provider<Context> contextProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  private final Provider<AttachmentManager> attachmentManagerProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  public HtmlExporter_Factory(Provider<Context> contextProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<AttachmentManager> attachmentManagerProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.attachmentManagerProvider = attachmentManagerProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  @Override
  public HtmlExporter get() {
    // Arguments resolve left to right: Context, EntryRepository, AttachmentManager,
    // CategoryRepository. If any provider throws, the later ones are not queried and no
    // HtmlExporter is built.
    return newInstance(contextProvider.get(), entryRepositoryProvider.get(), attachmentManagerProvider.get(), categoryRepositoryProvider.get());
  }

  public static HtmlExporter_Factory create(Provider<Context> contextProvider,
      Provider<EntryRepository> entryRepositoryProvider,
      Provider<AttachmentManager> attachmentManagerProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    return new HtmlExporter_Factory(contextProvider, entryRepositoryProvider, attachmentManagerProvider, categoryRepositoryProvider);
  }

  /**
   * Builds an HtmlExporter without providers when all four dependencies are already at hand.
   */
  public static HtmlExporter newInstance(Context context, EntryRepository entryRepository,
      AttachmentManager attachmentManager, CategoryRepository categoryRepository) {
    return new HtmlExporter(context, entryRepository, attachmentManager, categoryRepository);
  }
}
