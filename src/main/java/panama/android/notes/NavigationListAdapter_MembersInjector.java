/*
 * Implements Dagger's MembersInjector for NavigationListAdapter. injectMembers fetches the
 * provider's current value and passes it to the static setter, which writes the field directly.
 * The setter can also be used without an injector instance.
 */
package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.NavigationItemProvider;

/**
 * Sets navigationItemProvider on a NavigationListAdapter. The fields are written directly, so they
 * must stay non-private and non-final.
 */
public final class NavigationListAdapter_MembersInjector implements MembersInjector<NavigationListAdapter> {
    private final Provider<NavigationItemProvider> navigationItemProviderProvider;

    public NavigationListAdapter_MembersInjector(Provider<NavigationItemProvider> navigationItemProviderProvider) {
        this.navigationItemProviderProvider = navigationItemProviderProvider;
    }

    public static MembersInjector<NavigationListAdapter> create(Provider<NavigationItemProvider> navigationItemProviderProvider) {
        return new NavigationListAdapter_MembersInjector(navigationItemProviderProvider);
    }

    @Override
    public void injectMembers(NavigationListAdapter instance) {
        // The provider is asked anew on every call, so two injected adapters each get the
        // provider's value at that moment.
        injectNavigationItemProvider(instance, navigationItemProviderProvider.get());
    }

    public static void injectNavigationItemProvider(NavigationListAdapter instance, NavigationItemProvider navigationItemProvider) {
        instance.navigationItemProvider = navigationItemProvider;
    }
}
