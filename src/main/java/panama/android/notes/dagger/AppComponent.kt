/*
 * Declares the Dagger component that builds the app's object graph from AppModule and RoomModule
 * and fills the @Inject members of objects that are constructed outside Dagger. Each inject method
 * is a members-injection entry point: a caller such as a dialog's init block passes itself through
 * App.appComponent, and Dagger sets that object's annotated fields from the module providers.
 * Because the component is @Singleton, every @Singleton provider in its modules yields one shared
 * instance for the component's lifetime, so all targets see the same database and repositories.
 */
package panama.android.notes.dagger

import dagger.Component

import javax.inject.Singleton

import panama.android.notes.App
import panama.android.notes.BackupsActivity
import panama.android.notes.BackupsViewModel
import panama.android.notes.BaseActivity
import panama.android.notes.BaseNotesViewModel
import panama.android.notes.CategorySettingsActivity
import panama.android.notes.CategorySettingsViewModel
import panama.android.notes.NavigationListAdapter
import panama.android.notes.NoteViewModel
import panama.android.notes.NotificationHandlerActivity
import panama.android.notes.OverviewActivity
import panama.android.notes.OverviewViewModel
import panama.android.notes.RestoreFromIntentActivity
import panama.android.notes.SettingsActivity
import panama.android.notes.customviews.DragHandleView
import panama.android.notes.dialogs.CategoryPickerDialog
import panama.android.notes.dialogs.ChangePasswordDialog
import panama.android.notes.dialogs.UnlockDialog
import panama.android.notes.model.EntryFactory
import panama.android.notes.services.AlarmReceiver
import panama.android.notes.services.BootCompletedReceiver
import panama.android.notes.services.NotificationActionReceiver
import panama.android.notes.services.ReminderService
import panama.android.notes.widgets.ListWidgetConfigurationViewModel
import panama.android.notes.widgets.ListWidgetProvider
import panama.android.notes.widgets.ListWidgetService
import panama.android.notes.widgets.SingleWidgetConfigurationActivity
import panama.android.notes.widgets.SingleWidgetConfigurationViewModel
import panama.android.notes.widgets.SingleWidgetProvider
import panama.android.notes.widgets.SingleWidgetService

@Singleton
@Component(
        modules = [AppModule::class, RoomModule::class]
)
interface AppComponent {
    fun inject(target: App)

    fun inject(target: BackupsActivity)
    fun inject(target: BackupsViewModel)
    /**
     * Dagger injects only the members declared on the parameter's static type and its supertypes,
     * so passing a subclass here leaves fields declared only in that subclass unset; such a
     * subclass needs its own method.
     */
    fun inject(target: BaseActivity)
    fun inject(target: BaseNotesViewModel)
    fun inject(target: CategorySettingsActivity)
    fun inject(target: CategorySettingsViewModel)
    fun inject(target: NavigationListAdapter)
    fun inject(target: NoteViewModel)
    fun inject(target: NotificationHandlerActivity)
    fun inject(target: OverviewActivity.EntryListAdapter)
    fun inject(target: OverviewViewModel)
    fun inject(target: RestoreFromIntentActivity)
    fun inject(target: SettingsActivity.SettingsFragment)

    fun inject(target: CategoryPickerDialog)
    fun inject(target: ChangePasswordDialog)
    fun inject(target: UnlockDialog)

    fun inject(target: DragHandleView)

    fun inject(target: EntryFactory)

    /**
     * Nested classes are listed by their qualified names, and each needs its own entry because
     * members injection is keyed by exact type.
     */
    fun inject(target: AlarmReceiver.RemindWorker)
    fun inject(target: BootCompletedReceiver.OnBootCompletedWorker)
    fun inject(target: NotificationActionReceiver.NotificationActionWorker)
    fun inject(target: ReminderService)

    fun inject(target: ListWidgetConfigurationViewModel)
    fun inject(target: ListWidgetProvider)
    fun inject(target: ListWidgetService)
    fun inject(target: SingleWidgetConfigurationActivity.EntryListAdapter)
    fun inject(target: SingleWidgetConfigurationViewModel)
    fun inject(target: SingleWidgetProvider)
    fun inject(target: SingleWidgetService)
}
