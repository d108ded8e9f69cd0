/*
 * Implements Dagger's MembersInjector for CategorySettingsViewModel. injectMembers asks each of
 * the three providers for a value at that moment and hands it to a static setter that writes the
 * field. The static setters can also be called on their own, so code that already holds the values
 * can fill one field without an injector instance.
 */
package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.model.NavigationItemProvider;

/**
 * Sets categoryRepository, entryRepository and navigationItemProvider on a CategorySettingsViewModel. The fields are written directly, so they
 * must stay non-private and non-final.
 */
public final class CategorySettingsViewModel_MembersInjector implements MembersInjector<CategorySettingsViewModel> {
    /**
     * Providers are kept instead of values, so each injectMembers call gets whatever the provider
     * yields at that time, shared or new.
     */
    private final Provider<CategoryRepository> categoryRepositoryProvider;

    private final Provider<EntryRepository> entryRepositoryProvider;

    private final Provider<NavigationItemProvider> navigationItemProviderProvider;

    public CategorySettingsViewModel_MembersInjector(Provider<CategoryRepository> categoryRepositoryProvider,
            Provider<EntryRepository> entryRepositoryProvider,
            Provider<NavigationItemProvider> navigationItemProviderProvider) {
        this.categoryRepositoryProvider = categoryRepositoryProvider;
        this.entryRepositoryProvider = entryRepositoryProvider;
        this.navigationItemProviderProvider = navigationItemProviderProvider;
    }

    /**
     * Equivalent to calling the constructor.
     */
    public static MembersInjector<CategorySettingsViewModel> create(Provider<CategoryRepository> categoryRepositoryProvider,
            Provider<EntryRepository> entryRepositoryProvider,
            Provider<NavigationItemProvider> navigationItemProviderProvider) {
        return new CategorySettingsViewModel_MembersInjector(categoryRepositoryProvider, entryRepositoryProvider, navigationItemProviderProvider);
    }

    @Override
    public void injectMembers(CategorySettingsViewModel instance) {
        // Fields are filled in this order, so a provider that throws leaves the later fields
        // unset.
        injectCategoryRepository(instance, categoryRepositoryProvider.get());
        injectEntryRepository(instance, entryRepositoryProvider.get());
        injectNavigationItemProvider(instance, navigationItemProviderProvider.get());
    }

    /**
     * Overwrites whatever the field held; a null value is written as is.
     */
    public static void injectCategoryRepository(CategorySettingsViewModel instance, CategoryRepository categoryRepository) {
        instance.categoryRepository = categoryRepository;
    }

    public static void injectEntryRepository(CategorySettingsViewModel instance, EntryRepository entryRepository) {
        instance.entryRepository = entryRepository;
    }

    public static void injectNavigationItemProvider(CategorySettingsViewModel instance, NavigationItemProvider navigationItemProvider) {
        instance.navigationItemProvider = navigationItemProvider;
    }
}
