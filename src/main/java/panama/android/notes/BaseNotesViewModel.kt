/*
 * Base view model that injects its repository and reminder helpers from App.appComponent on
 * construction and offers bulk reminder scheduling. Both methods load every entry with a reminder
 * on inside viewModelScope, so the work is cancelled if the view model is cleared first; one
 * schedules each entry, the other removes them all.
 */
package panama.android.notes

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import panama.android.notes.model.EntryRepository
import panama.android.notes.support.Prefs
import panama.android.notes.support.ReminderUtils
import panama.android.notes.support.VaultManager

open class BaseNotesViewModel(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var vaultManager: VaultManager

    @Inject
    lateinit var entryRepository: EntryRepository

    @Inject
    lateinit var prefs: Prefs

    @Inject
    lateinit var reminderUtils: ReminderUtils

    init {
        App.appComponent.inject(this)
    }

    fun rescheduleAllReminders() {
        viewModelScope.launch {
            val entries = entryRepository.getAllHavingReminderOn()
            for (e in entries) {
                reminderUtils.scheduleReminder(getApplication(), e)
            }
        }
    }

    fun unscheduleAllReminders() {
        viewModelScope.launch {
            reminderUtils.removeReminders(entryRepository.getAllHavingReminderOn())
        }
    }
}
