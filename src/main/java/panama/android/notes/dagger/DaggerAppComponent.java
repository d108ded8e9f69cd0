/*
 * Connects the notes app's shared services to its activities, view models, adapters, widgets,
 * dialogs and background workers. A Builder takes an AppModule and a RoomModule, and build()
 * refuses to continue unless both are set. It then creates AppComponentImpl, whose initialize()
 * makes one provider per service, in the order their dependencies require. Most providers are
 * wrapped in DoubleCheck, so each service is created on first request and then shared by every
 * later injection through the same component; the context, AppMigrator and Analytics are not
 * cached here. Each inject overload hands its object to a private injectX method, which fills the
 * fields through that class's MembersInjector helper.
 */
package panama.android.notes.dagger;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import panama.android.notes.AbstractEntryListAdapter_MembersInjector;
import panama.android.notes.App;
import panama.android.notes.App_MembersInjector;
import panama.android.notes.BackupsActivity;
import panama.android.notes.BackupsViewModel;
import panama.android.notes.BackupsViewModel_MembersInjector;
import panama.android.notes.BaseActivity;
import panama.android.notes.BaseActivity_MembersInjector;
import panama.android.notes.BaseNotesViewModel;
import panama.android.notes.BaseNotesViewModel_MembersInjector;
import panama.android.notes.CategorySettingsActivity;
import panama.android.notes.CategorySettingsViewModel;
import panama.android.notes.CategorySettingsViewModel_MembersInjector;
import panama.android.notes.NavigationListAdapter;
import panama.android.notes.NavigationListAdapter_MembersInjector;
import panama.android.notes.NoteViewModel;
import panama.android.notes.NoteViewModel_MembersInjector;
import panama.android.notes.NotificationHandlerActivity;
import panama.android.notes.NotificationHandlerActivity_MembersInjector;
import panama.android.notes.OverviewActivity;
import panama.android.notes.OverviewViewModel;
import panama.android.notes.OverviewViewModel_MembersInjector;
import panama.android.notes.RestoreFromIntentActivity;
import panama.android.notes.RestoreFromIntentActivity_MembersInjector;
import panama.android.notes.SettingsActivity;
import panama.android.notes.SettingsActivity_SettingsFragment_MembersInjector;
import panama.android.notes.customviews.DragHandleView;
import panama.android.notes.customviews.DragHandleView_MembersInjector;
import panama.android.notes.dialogs.CategoryPickerDialog;
import panama.android.notes.dialogs.CategoryPickerDialog_MembersInjector;
import panama.android.notes.dialogs.ChangePasswordDialog;
import panama.android.notes.dialogs.ChangePasswordDialog_MembersInjector;
import panama.android.notes.dialogs.UnlockDialog;
import panama.android.notes.dialogs.UnlockDialog_MembersInjector;
import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.CategoryRepository_Factory;
import panama.android.notes.model.EntryDao;
import panama.android.notes.model.EntryFactory;
import panama.android.notes.model.EntryFactory_MembersInjector;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.model.NavigationItemProvider;
import panama.android.notes.model.NavigationItemProvider_Factory;
import panama.android.notes.services.AlarmReceiver;
import panama.android.notes.services.AlarmReceiver_RemindWorker_MembersInjector;
import panama.android.notes.services.BootCompletedReceiver;
import panama.android.notes.services.BootCompletedReceiver_OnBootCompletedWorker_MembersInjector;
import panama.android.notes.services.NotificationActionReceiver;
import panama.android.notes.services.NotificationActionReceiver_NotificationActionWorker_MembersInjector;
import panama.android.notes.services.ReminderService;
import panama.android.notes.services.ReminderService_MembersInjector;
import panama.android.notes.support.Analytics;
import panama.android.notes.support.AppMigrator;
import panama.android.notes.support.AppMigrator_Factory;
import panama.android.notes.support.AttachmentManager;
import panama.android.notes.support.AttachmentManager_Factory;
import panama.android.notes.support.BackupManager;
import panama.android.notes.support.BackupManager_Factory;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.DateUtils_Factory;
import panama.android.notes.support.HtmlExporter;
import panama.android.notes.support.HtmlExporter_Factory;
import panama.android.notes.support.Prefs;
import panama.android.notes.support.ReminderUtils;
import panama.android.notes.support.ReminderUtils_Factory;
import panama.android.notes.support.VaultManager;
import panama.android.notes.support.VaultManager_Factory;
import panama.android.notes.widgets.ListWidgetConfigurationRepository;
import panama.android.notes.widgets.ListWidgetConfigurationRepository_Factory;
import panama.android.notes.widgets.ListWidgetConfigurationViewModel;
import panama.android.notes.widgets.ListWidgetConfigurationViewModel_MembersInjector;
import panama.android.notes.widgets.ListWidgetProvider;
import panama.android.notes.widgets.ListWidgetProvider_MembersInjector;
import panama.android.notes.widgets.ListWidgetService;
import panama.android.notes.widgets.ListWidgetService_MembersInjector;
import panama.android.notes.widgets.SingleWidgetConfigurationActivity;
import panama.android.notes.widgets.SingleWidgetConfigurationRepository;
import panama.android.notes.widgets.SingleWidgetConfigurationRepository_Factory;
import panama.android.notes.widgets.SingleWidgetConfigurationViewModel;
import panama.android.notes.widgets.SingleWidgetConfigurationViewModel_MembersInjector;
import panama.android.notes.widgets.SingleWidgetProvider;
import panama.android.notes.widgets.SingleWidgetProvider_MembersInjector;
import panama.android.notes.widgets.SingleWidgetService;
import panama.android.notes.widgets.SingleWidgetService_MembersInjector;

/**
 * Exposes only builder(). The private constructor keeps this class from being instantiated, so
 * every component comes from Builder.build().
 */
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  /**
   * Returns a new Builder on each call. Builders share no state, so two builds give two
   * independent components, each with its own set of DoubleCheck singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the two modules. Both must be supplied before build(), in any order.
   */
  public static final class Builder {
    /**
     * Stays null until appModule(...) is called; build() rejects it if it is still null.
     */
    private AppModule appModule;

    private RoomModule roomModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null argument, so a null module
     * fails here rather than later in build(). Calling this twice keeps the last module given.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder roomModule(RoomModule roomModule) {
      this.roomModule = Preconditions.checkNotNull(roomModule);
      return this;
    }

    /**
     * Both modules are mandatory. checkBuilderRequirement throws IllegalStateException naming the
     * missing module class; for example, builder().appModule(m).build() fails on RoomModule.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(roomModule, RoomModule.class);
      return new AppComponentImpl(appModule, roomModule);
    }
  }

  /**
   * Holds one provider per service. The provider fields are non-final and are assigned once inside
   * initialize(), so they are usable only after the constructor returns.
   */
  private static final class AppComponentImpl implements AppComponent {
    /**
     * Kept for the members that call AppModule directly instead of through a provider: the context
     * in appMigrator() and analytics(), and App in the BaseActivity injections.
     */
    private final AppModule appModule;

    private final AppComponentImpl appComponentImpl = this;

    /**
     * Not wrapped in DoubleCheck, so this class caches nothing for it; whether the same context
     * object comes back each time depends on AppModule.
     */
    Provider<Context> provideContextProvider;

    Provider<Prefs> providePrefsProvider;

    Provider<CategoryRepository> categoryRepositoryProvider;

    Provider<ReminderUtils> reminderUtilsProvider;

    /**
     * Comes from RoomModule rather than from a class factory. It needs the context, Prefs,
     * CategoryRepository and ReminderUtils providers, so all four must be assigned before it.
     */
    Provider<EntryRepository> provideEntryRepositoryProvider;

    Provider<AttachmentManager> attachmentManagerProvider;

    Provider<VaultManager> vaultManagerProvider;

    /**
     * Left without DoubleCheck, like the context provider, so this class does not share one
     * AppMigrator across get() calls.
     */
    Provider<AppMigrator> appMigratorProvider;

    Provider<BackupManager> backupManagerProvider;

    /**
     * Built from RoomModule alone, with no other provider as input, so it sits outside the rest of
     * the dependency chain.
     */
    Provider<EntryDao> provideEntryDaoProvider;

    Provider<DateUtils> dateUtilsProvider;

    Provider<ListWidgetConfigurationRepository> listWidgetConfigurationRepositoryProvider;

    Provider<SingleWidgetConfigurationRepository> singleWidgetConfigurationRepositoryProvider;

    Provider<NavigationItemProvider> navigationItemProvider;

    Provider<HtmlExporter> htmlExporterProvider;

    /**
     * appModule is stored before initialize() so that the direct module calls in the helper and
     * inject methods find it set. roomModule is not kept; after initialize() it is reachable only
     * through the providers that captured it.
     */
    AppComponentImpl(AppModule appModuleParam, RoomModule roomModuleParam) {
      this.appModule = appModuleParam;
      initialize(appModuleParam, roomModuleParam);

    }

    /**
     * Builds a new AppMigrator on every call, from the AppModule context and the shared Prefs.
     * Within this class only injectApp calls it, so App gets its own instance, separate from
     * anything appMigratorProvider hands to BackupManager.
     */
    AppMigrator appMigrator() {
      return new AppMigrator(AppModule_ProvideContextFactory.provideContext(appModule), providePrefsProvider.get());
    }

    /**
     * Not cached: each BaseActivity-style injection gets a new Analytics built around the
     * AppModule context.
     */
    Analytics analytics() {
      return new Analytics(AppModule_ProvideContextFactory.provideContext(appModule));
    }

    /**
     * Order matters here. Each create(...) call receives the provider fields as they stand at that
     * moment, so every provider must be assigned before a later line passes it on. For example,
     * moving the ReminderUtils assignment below the EntryRepository one would give the
     * EntryRepository factory a null provider. Nothing is constructed here; DoubleCheck defers
     * each factory until its first get().
     */
    private void initialize(final AppModule appModuleParam, final RoomModule roomModuleParam) {
      this.provideContextProvider = AppModule_ProvideContextFactory.create(appModuleParam);
      // DoubleCheck runs the factory on the first get() only, under a lock, and returns that same
      // Prefs to every later caller of this component, on any thread.
      this.providePrefsProvider = DoubleCheck.provider(AppModule_ProvidePrefsFactory.create(appModuleParam, provideContextProvider));
      this.categoryRepositoryProvider = DoubleCheck.provider(CategoryRepository_Factory.create(provideContextProvider, providePrefsProvider));
      this.reminderUtilsProvider = DoubleCheck.provider(ReminderUtils_Factory.create(provideContextProvider, categoryRepositoryProvider));
      this.provideEntryRepositoryProvider = DoubleCheck.provider(RoomModule_ProvideEntryRepositoryFactory.create(roomModuleParam, provideContextProvider, providePrefsProvider, categoryRepositoryProvider, reminderUtilsProvider));
      this.attachmentManagerProvider = DoubleCheck.provider(AttachmentManager_Factory.create(provideContextProvider, providePrefsProvider, provideEntryRepositoryProvider));
      this.vaultManagerProvider = DoubleCheck.provider(VaultManager_Factory.create(providePrefsProvider));
      this.appMigratorProvider = AppMigrator_Factory.create(provideContextProvider, providePrefsProvider);
      // BackupManager depends on eight providers, more than any other service here. Because it is
      // given the same DoubleCheck providers as the activities and view models, it works with the
      // same singletons, except AppMigrator, which is not cached.
      this.backupManagerProvider = DoubleCheck.provider(BackupManager_Factory.create(provideContextProvider, providePrefsProvider, categoryRepositoryProvider, attachmentManagerProvider, vaultManagerProvider, provideEntryRepositoryProvider, reminderUtilsProvider, appMigratorProvider));
      this.provideEntryDaoProvider = DoubleCheck.provider(RoomModule_ProvideEntryDaoFactory.create(roomModuleParam));
      this.dateUtilsProvider = DoubleCheck.provider(DateUtils_Factory.create(provideContextProvider));
      this.listWidgetConfigurationRepositoryProvider = DoubleCheck.provider(ListWidgetConfigurationRepository_Factory.create(provideContextProvider));
      this.singleWidgetConfigurationRepositoryProvider = DoubleCheck.provider(SingleWidgetConfigurationRepository_Factory.create(provideContextProvider));
      this.navigationItemProvider = DoubleCheck.provider(NavigationItemProvider_Factory.create(provideContextProvider, categoryRepositoryProvider));
      // Assigned last because it needs the entry repository, attachment manager and category
      // repository providers, all assigned above.
      this.htmlExporterProvider = DoubleCheck.provider(HtmlExporter_Factory.create(provideContextProvider, provideEntryRepositoryProvider, attachmentManagerProvider, categoryRepositoryProvider));
    }

    /**
     * Java picks an overload by the argument's compile-time type. A BackupsActivity held in a
     * BaseActivity variable therefore goes to inject(BaseActivity); that still sets the same
     * fields injectBackupsActivity would, since both set only the BaseActivity members.
     */
    @Override
    public void inject(App app) {
      injectApp(app);
    }

    @Override
    public void inject(BaseActivity baseActivity) {
      injectBaseActivity(baseActivity);
    }

    @Override
    public void inject(SettingsActivity.SettingsFragment settingsFragment) {
      injectSettingsFragment(settingsFragment);
    }

    /**
     * Passes the provider itself rather than calling get() here, so when BackupManager is fetched
     * is up to the activity's injector.
     */
    @Override
    public void inject(RestoreFromIntentActivity restoreFromIntentActivity) {
      // The field is package-private, so it is set through the injector in its package.
      RestoreFromIntentActivity_MembersInjector.injectBackupManager(restoreFromIntentActivity, backupManagerProvider);
    }

    @Override
    public void inject(BackupsActivity backupsActivity) {
      injectBackupsActivity(backupsActivity);
    }

    @Override
    public void inject(CategorySettingsActivity categorySettingsActivity) {
      injectCategorySettingsActivity(categorySettingsActivity);
    }

    @Override
    public void inject(ListWidgetProvider listWidgetProvider) {
      injectListWidgetProvider(listWidgetProvider);
    }

    @Override
    public void inject(SingleWidgetProvider singleWidgetProvider) {
      injectSingleWidgetProvider(singleWidgetProvider);
    }

    @Override
    public void inject(NavigationListAdapter navigationListAdapter) {
      injectNavigationListAdapter(navigationListAdapter);
    }

    @Override
    public void inject(CategoryPickerDialog categoryPickerDialog) {
      injectCategoryPickerDialog(categoryPickerDialog);
    }

    @Override
    public void inject(ListWidgetService listWidgetService) {
      injectListWidgetService(listWidgetService);
    }

    @Override
    public void inject(SingleWidgetService singleWidgetService) {
      injectSingleWidgetService(singleWidgetService);
    }

    @Override
    public void inject(ChangePasswordDialog changePasswordDialog) {
      injectChangePasswordDialog(changePasswordDialog);
    }

    @Override
    public void inject(UnlockDialog unlockDialog) {
      injectUnlockDialog(unlockDialog);
    }

    @Override
    public void inject(DragHandleView dragHandleView) {
      // Like the RestoreFromIntentActivity case, this passes the category repository provider, not
      // an instance.
      DragHandleView_MembersInjector.injectMCategoryRepository(dragHandleView, categoryRepositoryProvider);
    }

    @Override
    public void inject(NotificationHandlerActivity notificationHandlerActivity) {
      // Builds a new MembersInjector object on each call from two providers and applies it at
      // once, instead of going through a private injectX method.
      NotificationHandlerActivity_MembersInjector.create(provideEntryRepositoryProvider, reminderUtilsProvider).injectMembers(notificationHandlerActivity);
    }

    @Override
    public void inject(OverviewViewModel overviewViewModel) {
      injectOverviewViewModel(overviewViewModel);
    }

    @Override
    public void inject(NoteViewModel noteViewModel) {
      injectNoteViewModel(noteViewModel);
    }

    @Override
    public void inject(EntryFactory entryFactory) {
      injectEntryFactory(entryFactory);
    }

    @Override
    public void inject(CategorySettingsViewModel categorySettingsViewModel) {
      injectCategorySettingsViewModel(categorySettingsViewModel);
    }

    @Override
    public void inject(BackupsViewModel backupsViewModel) {
      injectBackupsViewModel(backupsViewModel);
    }

    @Override
    public void inject(ListWidgetConfigurationViewModel listWidgetConfigurationViewModel) {
      injectListWidgetConfigurationViewModel(listWidgetConfigurationViewModel);
    }

    @Override
    public void inject(OverviewActivity.EntryListAdapter entryListAdapter) {
      injectEntryListAdapter(entryListAdapter);
    }

    /**
     * Both adapter types share the simple name EntryListAdapter, so the private method for this
     * one carries a 2 suffix. Both methods set only the AbstractEntryListAdapter fields.
     */
    @Override
    public void inject(SingleWidgetConfigurationActivity.EntryListAdapter entryListAdapter) {
      injectEntryListAdapter2(entryListAdapter);
    }

    @Override
    public void inject(SingleWidgetConfigurationViewModel singleWidgetConfigurationViewModel) {
      injectSingleWidgetConfigurationViewModel(singleWidgetConfigurationViewModel);
    }

    @Override
    public void inject(AlarmReceiver.RemindWorker remindWorker) {
      injectRemindWorker(remindWorker);
    }

    @Override
    public void inject(BootCompletedReceiver.OnBootCompletedWorker onBootCompletedWorker) {
      injectOnBootCompletedWorker(onBootCompletedWorker);
    }

    @Override
    public void inject(BaseNotesViewModel baseNotesViewModel) {
      injectBaseNotesViewModel(baseNotesViewModel);
    }

    @Override
    public void inject(NotificationActionReceiver.NotificationActionWorker notificationActionWorker) {
      injectNotificationActionWorker(notificationActionWorker);
    }

    @Override
    public void inject(ReminderService reminderService) {
      // Same per-call MembersInjector pattern as NotificationHandlerActivity, here with three
      // providers.
      ReminderService_MembersInjector.create(categoryRepositoryProvider, provideEntryRepositoryProvider, reminderUtilsProvider).injectMembers(reminderService);
    }

    /**
     * Fills App mostly with objects fetched at once. The entry repository and reminder utils
     * arrive instead as Lazy handles, and the migrator is built fresh.
     */
    private App injectApp(App instance) {
      // On a new component this first get() creates Prefs, so every later service that needs Prefs
      // reuses this same instance.
      App_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      // BackupManager's factory is given the entry repository and reminder utils providers, so
      // fetching it here may already create them. In that case the Lazy handles below simply
      // return those existing objects.
      App_MembersInjector.injectBackupManager(instance, backupManagerProvider.get());
      App_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      App_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      App_MembersInjector.injectEntryDao(instance, provideEntryDaoProvider.get());
      // DoubleCheck.lazy wraps a provider that already memoizes, so the first Lazy.get() returns
      // the component-wide EntryRepository rather than a private copy.
      App_MembersInjector.injectEntryRepository(instance, DoubleCheck.lazy(provideEntryRepositoryProvider));
      App_MembersInjector.injectReminderUtils(instance, DoubleCheck.lazy(reminderUtilsProvider));
      // appMigrator() gives App a fresh AppMigrator, not one cached by the component.
      App_MembersInjector.injectAppMigrator(instance, appMigrator());
      return instance;
    }

    /**
     * Sets only the BaseActivity fields. The same eight calls are repeated for BackupsActivity and
     * CategorySettingsActivity, so a new BaseActivity dependency has to be added in all three
     * methods.
     */
    private BaseActivity injectBaseActivity(BaseActivity instance) {
      // App comes straight from AppModule on each call rather than through a provider field.
      BaseActivity_MembersInjector.injectApp(instance, AppModule_ProvideAppFactory.provideApp(appModule));
      BaseActivity_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      BaseActivity_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      BaseActivity_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      BaseActivity_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      BaseActivity_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      BaseActivity_MembersInjector.injectDateUtil(instance, dateUtilsProvider.get());
      // Each activity injection gets its own Analytics object, so two activities never share one.
      BaseActivity_MembersInjector.injectAnalytics(instance, analytics());
      return instance;
    }

    private SettingsActivity.SettingsFragment injectSettingsFragment(SettingsActivity.SettingsFragment instance) {
      SettingsActivity_SettingsFragment_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      return instance;
    }

    /**
     * BackupsActivity receives no fields of its own here, only the inherited ones, set through
     * BaseActivity's injector.
     */
    private BackupsActivity injectBackupsActivity(BackupsActivity instance) {
      BaseActivity_MembersInjector.injectApp(instance, AppModule_ProvideAppFactory.provideApp(appModule));
      BaseActivity_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      BaseActivity_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      BaseActivity_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      BaseActivity_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      BaseActivity_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      BaseActivity_MembersInjector.injectDateUtil(instance, dateUtilsProvider.get());
      BaseActivity_MembersInjector.injectAnalytics(instance, analytics());
      return instance;
    }

    /**
     * As with BackupsActivity, only the BaseActivity members are set, through BaseActivity's
     * injector.
     */
    private CategorySettingsActivity injectCategorySettingsActivity(
        CategorySettingsActivity instance) {
      BaseActivity_MembersInjector.injectApp(instance, AppModule_ProvideAppFactory.provideApp(appModule));
      BaseActivity_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      BaseActivity_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      BaseActivity_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      BaseActivity_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      BaseActivity_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      BaseActivity_MembersInjector.injectDateUtil(instance, dateUtilsProvider.get());
      BaseActivity_MembersInjector.injectAnalytics(instance, analytics());
      return instance;
    }

    /**
     * Gets only the category repository and the list widget configuration store, with no Prefs or
     * entry repository.
     */
    private ListWidgetProvider injectListWidgetProvider(ListWidgetProvider instance) {
      ListWidgetProvider_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      ListWidgetProvider_MembersInjector.injectListWidgetConfigurationRepository(instance, listWidgetConfigurationRepositoryProvider.get());
      return instance;
    }

    /**
     * Follows the list widget pattern, but also needs the entry repository and uses the
     * single-widget configuration store.
     */
    private SingleWidgetProvider injectSingleWidgetProvider(SingleWidgetProvider instance) {
      SingleWidgetProvider_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      SingleWidgetProvider_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      SingleWidgetProvider_MembersInjector.injectConfigurationRepository(instance, singleWidgetConfigurationRepositoryProvider.get());
      return instance;
    }

    /**
     * The navigation provider is the same DoubleCheck singleton that OverviewViewModel and
     * CategorySettingsViewModel receive.
     */
    private NavigationListAdapter injectNavigationListAdapter(NavigationListAdapter instance) {
      NavigationListAdapter_MembersInjector.injectNavigationItemProvider(instance, navigationItemProvider.get());
      return instance;
    }

    private CategoryPickerDialog injectCategoryPickerDialog(CategoryPickerDialog instance) {
      CategoryPickerDialog_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      return instance;
    }

    private ListWidgetService injectListWidgetService(ListWidgetService instance) {
      ListWidgetService_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      ListWidgetService_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      ListWidgetService_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      ListWidgetService_MembersInjector.injectDateUtils(instance, dateUtilsProvider.get());
      return instance;
    }

    /**
     * Matches injectListWidgetService call for call; only the injector class differs.
     */
    private SingleWidgetService injectSingleWidgetService(SingleWidgetService instance) {
      SingleWidgetService_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      SingleWidgetService_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      SingleWidgetService_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      SingleWidgetService_MembersInjector.injectDateUtils(instance, dateUtilsProvider.get());
      return instance;
    }

    /**
     * Gets the same VaultManager instance that the activities, view models and UnlockDialog
     * receive.
     */
    private ChangePasswordDialog injectChangePasswordDialog(ChangePasswordDialog instance) {
      ChangePasswordDialog_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      return instance;
    }

    private UnlockDialog injectUnlockDialog(UnlockDialog instance) {
      UnlockDialog_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      return instance;
    }

    /**
     * Sets the BaseNotesViewModel fields first, then OverviewViewModel's own. The first four calls
     * match injectBaseNotesViewModel and injectNoteViewModel, so a new base dependency has to be
     * added to all three.
     */
    private OverviewViewModel injectOverviewViewModel(OverviewViewModel instance) {
      BaseNotesViewModel_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      BaseNotesViewModel_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      BaseNotesViewModel_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      BaseNotesViewModel_MembersInjector.injectReminderUtils(instance, reminderUtilsProvider.get());
      OverviewViewModel_MembersInjector.injectNavigationItemProvider(instance, navigationItemProvider.get());
      OverviewViewModel_MembersInjector.injectBackupManager(instance, backupManagerProvider.get());
      OverviewViewModel_MembersInjector.injectHtmlExporter(instance, htmlExporterProvider.get());
      return instance;
    }

    /**
     * Adds the attachment manager and category repository on top of the four base view model
     * fields.
     */
    private NoteViewModel injectNoteViewModel(NoteViewModel instance) {
      BaseNotesViewModel_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      BaseNotesViewModel_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      BaseNotesViewModel_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      BaseNotesViewModel_MembersInjector.injectReminderUtils(instance, reminderUtilsProvider.get());
      NoteViewModel_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      NoteViewModel_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      return instance;
    }

    /**
     * EntryFactory is filled in after it is constructed elsewhere; it receives the category, Prefs
     * and entry repository singletons.
     */
    private EntryFactory injectEntryFactory(EntryFactory instance) {
      EntryFactory_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      EntryFactory_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      EntryFactory_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      return instance;
    }

    private CategorySettingsViewModel injectCategorySettingsViewModel(
        CategorySettingsViewModel instance) {
      CategorySettingsViewModel_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      CategorySettingsViewModel_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      CategorySettingsViewModel_MembersInjector.injectNavigationItemProvider(instance, navigationItemProvider.get());
      return instance;
    }

    /**
     * Receives the same BackupManager singleton that App and OverviewViewModel get.
     */
    private BackupsViewModel injectBackupsViewModel(BackupsViewModel instance) {
      BackupsViewModel_MembersInjector.injectBackupManager(instance, backupManagerProvider.get());
      BackupsViewModel_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      return instance;
    }

    private ListWidgetConfigurationViewModel injectListWidgetConfigurationViewModel(
        ListWidgetConfigurationViewModel instance) {
      ListWidgetConfigurationViewModel_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      ListWidgetConfigurationViewModel_MembersInjector.injectListWidgetConfigurationRepository(instance, listWidgetConfigurationRepositoryProvider.get());
      return instance;
    }

    /**
     * Both adapter types are filled through AbstractEntryListAdapter's injector, so they receive
     * identical services.
     */
    private OverviewActivity.EntryListAdapter injectEntryListAdapter(OverviewActivity.EntryListAdapter instance) {
      AbstractEntryListAdapter_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      AbstractEntryListAdapter_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      AbstractEntryListAdapter_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      AbstractEntryListAdapter_MembersInjector.injectDateUtil(instance, dateUtilsProvider.get());
      return instance;
    }

    /**
     * Same four calls as injectEntryListAdapter.
     */
    private SingleWidgetConfigurationActivity.EntryListAdapter injectEntryListAdapter2(
        SingleWidgetConfigurationActivity.EntryListAdapter instance) {
      AbstractEntryListAdapter_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      AbstractEntryListAdapter_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      AbstractEntryListAdapter_MembersInjector.injectAttachmentManager(instance, attachmentManagerProvider.get());
      AbstractEntryListAdapter_MembersInjector.injectDateUtil(instance, dateUtilsProvider.get());
      return instance;
    }

    /**
     * Receives the single-widget configuration store also used by SingleWidgetProvider, plus Prefs
     * and the entry repository.
     */
    private SingleWidgetConfigurationViewModel injectSingleWidgetConfigurationViewModel(
        SingleWidgetConfigurationViewModel instance) {
      SingleWidgetConfigurationViewModel_MembersInjector.injectConfigurationRepository(instance, singleWidgetConfigurationRepositoryProvider.get());
      SingleWidgetConfigurationViewModel_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      SingleWidgetConfigurationViewModel_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      return instance;
    }

    /**
     * The remind worker and the boot worker receive the same three services.
     */
    private AlarmReceiver.RemindWorker injectRemindWorker(AlarmReceiver.RemindWorker instance) {
      AlarmReceiver_RemindWorker_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      AlarmReceiver_RemindWorker_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      AlarmReceiver_RemindWorker_MembersInjector.injectReminderUtils(instance, reminderUtilsProvider.get());
      return instance;
    }

    /**
     * Matches injectRemindWorker call for call; only the injector class differs.
     */
    private BootCompletedReceiver.OnBootCompletedWorker injectOnBootCompletedWorker(
        BootCompletedReceiver.OnBootCompletedWorker instance) {
      BootCompletedReceiver_OnBootCompletedWorker_MembersInjector.injectCategoryRepository(instance, categoryRepositoryProvider.get());
      BootCompletedReceiver_OnBootCompletedWorker_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      BootCompletedReceiver_OnBootCompletedWorker_MembersInjector.injectReminderUtils(instance, reminderUtilsProvider.get());
      return instance;
    }

    /**
     * Used when a view model is passed as BaseNotesViewModel. Subclasses passed under their own
     * type go to their own methods, which repeat these four calls.
     */
    private BaseNotesViewModel injectBaseNotesViewModel(BaseNotesViewModel instance) {
      BaseNotesViewModel_MembersInjector.injectVaultManager(instance, vaultManagerProvider.get());
      BaseNotesViewModel_MembersInjector.injectPrefs(instance, providePrefsProvider.get());
      BaseNotesViewModel_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      BaseNotesViewModel_MembersInjector.injectReminderUtils(instance, reminderUtilsProvider.get());
      return instance;
    }

    /**
     * Needs the entry repository and reminder utils but, unlike the other two workers, not the
     * category repository.
     */
    private NotificationActionReceiver.NotificationActionWorker injectNotificationActionWorker(
        NotificationActionReceiver.NotificationActionWorker instance) {
      NotificationActionReceiver_NotificationActionWorker_MembersInjector.injectEntryRepository(instance, provideEntryRepositoryProvider.get());
      NotificationActionReceiver_NotificationActionWorker_MembersInjector.injectReminderUtils(instance, reminderUtilsProvider.get());
      return instance;
    }
  }
}
