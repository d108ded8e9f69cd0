/*
 * Fills the three OverviewViewModel fields for navigation items, backups and HTML export after the
 * object exists. The component builds one injector through create. Each injectMembers call asks
 * every provider for a value once, in the order navigation item provider, backup manager, HTML
 * exporter, and passes each value to its static setter. The static setters take no injector, so
 * they can also be called with values already at hand. Whether two view models share a dependency
 * depends only on what each provider returns from get().
 */
package panama.android.notes;

import dagger.MembersInjector;
import dagger.internal.Provider;

import panama.android.notes.model.NavigationItemProvider;
import panama.android.notes.support.BackupManager;
import panama.android.notes.support.HtmlExporter;

/**
 * Sets the OverviewViewModel fields; the BaseNotesViewModel fields are set by BaseNotesViewModel_MembersInjector. The fields are written directly, so they
 * must stay non-private and non-final.
 */
public final class OverviewViewModel_MembersInjector implements MembersInjector<OverviewViewModel> {
    /**
     * Held for the injector's lifetime; get() is called anew on each injectMembers.
     */
    private final Provider<NavigationItemProvider> navigationItemProviderProvider;

    private final Provider<BackupManager> backupManagerProvider;

    private final Provider<HtmlExporter> htmlExporterProvider;

    public OverviewViewModel_MembersInjector(Provider<NavigationItemProvider> navigationItemProviderProvider,
            Provider<BackupManager> backupManagerProvider,
            Provider<HtmlExporter> htmlExporterProvider) {
        this.navigationItemProviderProvider = navigationItemProviderProvider;
        this.backupManagerProvider = backupManagerProvider;
        this.htmlExporterProvider = htmlExporterProvider;
    }

    public static MembersInjector<OverviewViewModel> create(Provider<NavigationItemProvider> navigationItemProviderProvider,
            Provider<BackupManager> backupManagerProvider,
            Provider<HtmlExporter> htmlExporterProvider) {
        return new OverviewViewModel_MembersInjector(navigationItemProviderProvider, backupManagerProvider, htmlExporterProvider);
    }

    @Override
    public void injectMembers(OverviewViewModel instance) {
        injectNavigationItemProvider(instance, navigationItemProviderProvider.get());
        injectBackupManager(instance, backupManagerProvider.get());
        injectHtmlExporter(instance, htmlExporterProvider.get());
    }

    /**
     * Overwrites any earlier value, so injecting twice leaves the last provided one.
     */
    public static void injectNavigationItemProvider(OverviewViewModel instance, NavigationItemProvider navigationItemProvider) {
        instance.navigationItemProvider = navigationItemProvider;
    }

    public static void injectBackupManager(OverviewViewModel instance, BackupManager backupManager) {
        instance.backupManager = backupManager;
    }

    public static void injectHtmlExporter(OverviewViewModel instance, HtmlExporter htmlExporter) {
        instance.htmlExporter = htmlExporter;
    }
}
