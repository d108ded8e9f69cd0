/*
 * Fills eight fields of a BaseActivity, including the App instance itself, by field injection. The
 * constructor or create keeps one Provider per field. injectMembers takes a value from every
 * provider and passes it to the matching static setter, which assigns the field directly. Unlike
 * in App's injector, EntryRepository arrives here as a plain object fetched at injection time
 * rather than a deferred Lazy, so it has been obtained by the time injectMembers returns.
 */
package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.Analytics;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.Prefs;
import panama.android.notes.support.VaultManager;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
    private final Provider<App> appProvider;

    private final Provider<Prefs> prefsProvider;

    private final Provider<CategoryRepository> categoryRepositoryProvider;

    private final Provider<AttachmentManager> attachmentManagerProvider;

    private final Provider<VaultManager> vaultManagerProvider;

    private final Provider<EntryRepository> entryRepositoryProvider;

    private final Provider<DateUtils> dateUtilProvider;

    private final Provider<Analytics> analyticsProvider;

    /**
     * Stores the eight providers without calling any of them.
     */
    public BaseActivity_MembersInjector(Provider<App> appProvider,
            Provider<Prefs> prefsProvider,
            Provider<CategoryRepository> categoryRepositoryProvider,
            Provider<AttachmentManager> attachmentManagerProvider,
            Provider<VaultManager> vaultManagerProvider,
            Provider<EntryRepository> entryRepositoryProvider,
            Provider<DateUtils> dateUtilProvider,
            Provider<Analytics> analyticsProvider) {
        this.appProvider = appProvider;
        this.prefsProvider = prefsProvider;
        this.categoryRepositoryProvider = categoryRepositoryProvider;
        this.attachmentManagerProvider = attachmentManagerProvider;
        this.vaultManagerProvider = vaultManagerProvider;
        this.entryRepositoryProvider = entryRepositoryProvider;
        this.dateUtilProvider = dateUtilProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<BaseActivity> create(Provider<App> appProvider,
            Provider<Prefs> prefsProvider,
            Provider<CategoryRepository> categoryRepositoryProvider,
            Provider<AttachmentManager> attachmentManagerProvider,
            Provider<VaultManager> vaultManagerProvider,
            Provider<EntryRepository> entryRepositoryProvider,
            Provider<DateUtils> dateUtilProvider,
            Provider<Analytics> analyticsProvider) {
        return new BaseActivity_MembersInjector(appProvider, prefsProvider, categoryRepositoryProvider, attachmentManagerProvider, vaultManagerProvider, entryRepositoryProvider, dateUtilProvider, analyticsProvider);
    }

    /**
     * Values are fetched and assigned one at a time, from app through analytics. An exception from
     * any get leaves every later field unassigned, so the activity should not rely on these fields
     * until this method returns.
     */
    @Override
    public void injectMembers(BaseActivity instance) {
        // app comes first, so if appProvider.get throws, none of the eight fields is set.
        injectApp(instance, appProvider.get());
        injectPrefs(instance, prefsProvider.get());
        injectCategoryRepository(instance, categoryRepositoryProvider.get());
        injectAttachmentManager(instance, attachmentManagerProvider.get());
        injectVaultManager(instance, vaultManagerProvider.get());
        injectEntryRepository(instance, entryRepositoryProvider.get());
        injectDateUtil(instance, dateUtilProvider.get());
        injectAnalytics(instance, analyticsProvider.get());
    }

    /**
     * Direct field write with no null check; the app field must be visible to this package.
     */
    public static void injectApp(BaseActivity instance, App app) {
        instance.app = app;
    }

    public static void injectPrefs(BaseActivity instance, Prefs prefs) {
        instance.prefs = prefs;
    }

    public static void injectCategoryRepository(BaseActivity instance,
            CategoryRepository categoryRepository) {
        instance.categoryRepository = categoryRepository;
    }

    public static void injectAttachmentManager(BaseActivity instance,
            AttachmentManager attachmentManager) {
        instance.attachmentManager = attachmentManager;
    }

    public static void injectVaultManager(BaseActivity instance, VaultManager vaultManager) {
        instance.vaultManager = vaultManager;
    }

    /**
     * Receives the repository object itself, not a Lazy, so whatever the provider returned is
     * stored as-is.
     */
    public static void injectEntryRepository(BaseActivity instance,
            EntryRepository entryRepository) {
        instance.entryRepository = entryRepository;
    }

    public static void injectDateUtil(BaseActivity instance, DateUtils dateUtil) {
        instance.dateUtil = dateUtil;
    }

    public static void injectAnalytics(BaseActivity instance, Analytics analytics) {
        instance.analytics = analytics;
    }
}
