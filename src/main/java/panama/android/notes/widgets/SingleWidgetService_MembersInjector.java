/*
 * Fills four fields of a SingleWidgetService instance: a category repository, an attachment
 * manager, an entry repository and a date helper. The providers are stored at construction.
 * injectMembers takes one value from each provider and passes it to the matching static setter,
 * which writes the field directly, so those fields must be reachable from this package. Each
 * static setter can also be called on its own to set a single field.
 */
package panama.android.notes.widgets;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.DateUtils;

public final class SingleWidgetService_MembersInjector implements MembersInjector<SingleWidgetService> {
    /**
     * The providers are queried on each injectMembers call, not here at construction, so whether
     * an injection gets a new or a shared instance depends on each provider's binding.
     */
    private final Provider<CategoryRepository> categoryRepositoryProvider;
    private final Provider<AttachmentManager> attachmentManagerProvider;
    private final Provider<EntryRepository> entryRepositoryProvider;
    private final Provider<DateUtils> dateUtilsProvider;

    public SingleWidgetService_MembersInjector(Provider<CategoryRepository> categoryRepositoryProvider, Provider<AttachmentManager> attachmentManagerProvider, Provider<EntryRepository> entryRepositoryProvider, Provider<DateUtils> dateUtilsProvider) {
        this.categoryRepositoryProvider = categoryRepositoryProvider;
        this.attachmentManagerProvider = attachmentManagerProvider;
        this.entryRepositoryProvider = entryRepositoryProvider;
        this.dateUtilsProvider = dateUtilsProvider;
    }

    /**
     * Static factory that does the same as the constructor and returns the result typed as the
     * MembersInjector interface.
     */
    public static MembersInjector<SingleWidgetService> create(Provider<CategoryRepository> categoryRepositoryProvider, Provider<AttachmentManager> attachmentManagerProvider, Provider<EntryRepository> entryRepositoryProvider, Provider<DateUtils> dateUtilsProvider) {
        return new SingleWidgetService_MembersInjector(categoryRepositoryProvider, attachmentManagerProvider, entryRepositoryProvider, dateUtilsProvider);
    }

    @Override
    public void injectMembers(SingleWidgetService singleWidgetService) {
        // The fields are set in a fixed order: category, attachment, entry, then date. If a
        // provider's get throws, the later fields are left unset.
        injectCategoryRepository(singleWidgetService, this.categoryRepositoryProvider.get());
        injectAttachmentManager(singleWidgetService, this.attachmentManagerProvider.get());
        injectEntryRepository(singleWidgetService, this.entryRepositoryProvider.get());
        injectDateUtils(singleWidgetService, this.dateUtilsProvider.get());
    }

    /**
     * Overwrites any existing value. There is no null check, so a null argument is stored as it
     * is.
     */
    public static void injectCategoryRepository(SingleWidgetService singleWidgetService, CategoryRepository categoryRepository) {
        singleWidgetService.categoryRepository = categoryRepository;
    }

    public static void injectAttachmentManager(SingleWidgetService singleWidgetService, AttachmentManager attachmentManager) {
        singleWidgetService.attachmentManager = attachmentManager;
    }

    public static void injectEntryRepository(SingleWidgetService singleWidgetService, EntryRepository entryRepository) {
        singleWidgetService.entryRepository = entryRepository;
    }

    public static void injectDateUtils(SingleWidgetService singleWidgetService, DateUtils dateUtils) {
        singleWidgetService.dateUtils = dateUtils;
    }
}
