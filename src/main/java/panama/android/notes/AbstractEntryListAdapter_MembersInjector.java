/*
 * Fills the four dependency fields of an AbstractEntryListAdapter by field injection. The
 * constructor or create keeps one Provider per dependency. injectMembers then asks each Provider
 * for a value and hands it to the matching static setter. The setters are public and static, so a
 * caller can set a single field without building the injector. The VH parameter only carries the
 * adapter's view-holder type through, so one injector type fits any concrete adapter subclass.
 */
package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.Prefs;

public final class AbstractEntryListAdapter_MembersInjector<VH extends AbstractEntryListAdapter.ViewHolder>
        implements MembersInjector<AbstractEntryListAdapter<VH>> {
    private final Provider<CategoryRepository> categoryRepositoryProvider;

    private final Provider<Prefs> prefsProvider;

    private final Provider<AttachmentManager> attachmentManagerProvider;

    private final Provider<DateUtils> dateUtilProvider;

    /**
     * Stores the providers without calling any of them; no value is fetched until injectMembers
     * runs, and no null check is made here.
     */
    public AbstractEntryListAdapter_MembersInjector(
            Provider<CategoryRepository> categoryRepositoryProvider,
            Provider<Prefs> prefsProvider,
            Provider<AttachmentManager> attachmentManagerProvider,
            Provider<DateUtils> dateUtilProvider) {
        this.categoryRepositoryProvider = categoryRepositoryProvider;
        this.prefsProvider = prefsProvider;
        this.attachmentManagerProvider = attachmentManagerProvider;
        this.dateUtilProvider = dateUtilProvider;
    }

    /**
     * Static factory equivalent to the constructor; VH is inferred from the target type at the
     * call site instead of being written out.
     */
    public static <VH extends AbstractEntryListAdapter.ViewHolder> MembersInjector<AbstractEntryListAdapter<VH>> create(
            Provider<CategoryRepository> categoryRepositoryProvider,
            Provider<Prefs> prefsProvider,
            Provider<AttachmentManager> attachmentManagerProvider,
            Provider<DateUtils> dateUtilProvider) {
        return new AbstractEntryListAdapter_MembersInjector<VH>(categoryRepositoryProvider, prefsProvider, attachmentManagerProvider, dateUtilProvider);
    }

    /**
     * Calls each Provider's get once per call, in field order. Injecting the same adapter twice
     * asks every provider again and overwrites the fields. If a get throws, the fields after it
     * keep their previous values.
     */
    @Override
    public void injectMembers(AbstractEntryListAdapter<VH> instance) {
        injectCategoryRepository(instance, categoryRepositoryProvider.get());
        injectPrefs(instance, prefsProvider.get());
        injectAttachmentManager(instance, attachmentManagerProvider.get());
        injectDateUtil(instance, dateUtilProvider.get());
    }

    /**
     * Writes straight to the field, so categoryRepository must be reachable from this package; a
     * null argument is stored as-is.
     */
    public static <VH extends AbstractEntryListAdapter.ViewHolder> void injectCategoryRepository(
            AbstractEntryListAdapter<VH> instance, CategoryRepository categoryRepository) {
        instance.categoryRepository = categoryRepository;
    }

    public static <VH extends AbstractEntryListAdapter.ViewHolder> void injectPrefs(
            AbstractEntryListAdapter<VH> instance, Prefs prefs) {
        instance.prefs = prefs;
    }

    public static <VH extends AbstractEntryListAdapter.ViewHolder> void injectAttachmentManager(
            AbstractEntryListAdapter<VH> instance, AttachmentManager attachmentManager) {
        instance.attachmentManager = attachmentManager;
    }

    public static <VH extends AbstractEntryListAdapter.ViewHolder> void injectDateUtil(
            AbstractEntryListAdapter<VH> instance, DateUtils dateUtil) {
        instance.dateUtil = dateUtil;
    }
}
