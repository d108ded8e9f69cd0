/*
 * Populates four fields of an existing ListWidgetService: a CategoryRepository, an
 * AttachmentManager, an EntryRepository and a DateUtils. The constructor or create() stores one
 * provider per field. injectMembers() then fetches from each provider in turn and passes the
 * result to a matching static setter. Each setter assigns its field directly, so these fields must
 * be visible within this package.
 */
package panama.android.notes.widgets;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.DateUtils;

public final class ListWidgetService_MembersInjector implements MembersInjector<ListWidgetService> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<AttachmentManager> attachmentManagerProvider;

  private final Provider<EntryRepository> entryRepositoryProvider;

  private final Provider<DateUtils> dateUtilsProvider;

  public ListWidgetService_MembersInjector(Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<AttachmentManager> attachmentManagerProvider,
      Provider<EntryRepository> entryRepositoryProvider, Provider<DateUtils> dateUtilsProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.attachmentManagerProvider = attachmentManagerProvider;
    this.entryRepositoryProvider = entryRepositoryProvider;
    this.dateUtilsProvider = dateUtilsProvider;
  }

  public static MembersInjector<ListWidgetService> create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<AttachmentManager> attachmentManagerProvider,
      Provider<EntryRepository> entryRepositoryProvider, Provider<DateUtils> dateUtilsProvider) {
    return new ListWidgetService_MembersInjector(categoryRepositoryProvider, attachmentManagerProvider, entryRepositoryProvider, dateUtilsProvider);
  }

  @Override
  public void injectMembers(ListWidgetService instance) {
    // The order is category repository, attachment manager, entry repository, date utils. If a
    // provider throws, the fields after it are left unset by this call, while earlier ones keep
    // their new values.
    injectCategoryRepository(instance, categoryRepositoryProvider.get());
    injectAttachmentManager(instance, attachmentManagerProvider.get());
    injectEntryRepository(instance, entryRepositoryProvider.get());
    injectDateUtils(instance, dateUtilsProvider.get());
  }

  /**
   * Each static setter writes one field and nothing else, with no null check. The setters let a
   * single dependency be set or replaced from values already in hand.
   */
  public static void injectCategoryRepository(ListWidgetService instance,
      CategoryRepository categoryRepository) {
    instance.categoryRepository = categoryRepository;
  }

  public static void injectAttachmentManager(ListWidgetService instance,
      AttachmentManager attachmentManager) {
    instance.attachmentManager = attachmentManager;
  }

  public static void injectEntryRepository(ListWidgetService instance,
      EntryRepository entryRepository) {
    instance.entryRepository = entryRepository;
  }

  public static void injectDateUtils(ListWidgetService instance, DateUtils dateUtils) {
    instance.dateUtils = dateUtils;
  }
}
