/*
 * Drives the configuration screen for a single-note widget. It holds an entries filter that starts
 * from the stored preferences and is rebuilt by the search, sort and grouping calls. It exposes
 * the matching entries through a repository query that is replaced each time the filter changes.
 * Injection has to finish before any preference is read. Picking an entry stores its id under the
 * widget id and then asks the widget to redraw.
 */
package panama.android.notes.widgets

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.timetac.library.mvvm.NonNullLiveData
import com.timetac.library.mvvm.NonNullMutableLiveData
import javax.inject.Inject
import panama.android.notes.App
import panama.android.notes.model.EntriesFilter
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryRepository
import panama.android.notes.support.Prefs

class SingleWidgetConfigurationViewModel(application: Application) :
    AndroidViewModel(application) {

    @Inject
    lateinit var configurationRepository: SingleWidgetConfigurationRepository

    @Inject
    lateinit var entryRepository: EntryRepository

    @Inject
    lateinit var prefs: Prefs

    private val _filter: NonNullMutableLiveData<EntriesFilter>

    private val _displayCompact: MutableLiveData<Boolean>

    val filter: NonNullLiveData<EntriesFilter>
        get() = _filter

    val entries: LiveData<List<Entry>>

    val displayCompact: LiveData<Boolean>
        get() = _displayCompact

    init {
        // This must run first: the lines below read prefs, and reading a lateinit field before
        // injection throws.
        App.appComponent.inject(this)

        // The val needs a value before it can be assigned, so it starts with a default filter that
        // is replaced straight away.
        _filter = NonNullMutableLiveData(EntriesFilter())
        _displayCompact = MutableLiveData(prefs.isDisplayOverviewCompact)

        _filter.value = EntriesFilter.Builder()
            .setState(EntriesFilter.STATE_NORMAL)
            .setSearchQuery(null)
            .setSortOrder(prefs.currentSortOrder)
            .setGroupByCategory(prefs.isGroupByCategory)
            .build()

        // switchMap drops the previous live query whenever a new filter is set, so the list always
        // follows the latest filter.
        entries = _filter.switchMap { filter -> entryRepository.getLive(filter) }
    }

    fun setSearchQuery(searchQuery: String?) {
        // Building from the current filter keeps its state, sort order and grouping, and changes
        // only the query.
        _filter.value = EntriesFilter.Builder(_filter.value)
            .setSearchQuery(searchQuery)
            .build()
    }

    fun setSortOrder(sortOrder: Int) {
        // The sort order is saved to prefs, so the next configuration screen starts with it.
        prefs.currentSortOrder = sortOrder

        val builder = EntriesFilter.Builder(_filter.value)
            .setSortOrder(sortOrder)

        // manual sort order turns off grouping by category
        if (sortOrder == EntriesFilter.SORT_ORDER_MANUAL) {
            // Prefs and filter are both updated, so the stored grouping setting and the filter
            // shown stay in step.
            prefs.setGroupByCategory(false)
            builder.setGroupByCategory(false)
        }

        _filter.value = builder.build()
    }

    fun toggleGroupByCategory() {
        // The toggle reads the stored value rather than the filter, so prefs are the source of
        // truth.
        val groupByCategory = !prefs.isGroupByCategory
        prefs.setGroupByCategory(groupByCategory)

        _filter.value = EntriesFilter.Builder(_filter.value)
            .setGroupByCategory(groupByCategory)
            .build()
    }

    fun toggleDisplayOverviewCompact() {
        val compact = !prefs.isDisplayOverviewCompact
        prefs.isDisplayOverviewCompact = compact

        _displayCompact.setValue(compact)
    }

    fun saveConfiguration(appWidgetId: Int, entry: Entry) {
        // The id is stored before the broadcast, so onUpdate reads the newly chosen entry.
        configurationRepository.putEntryId(appWidgetId, entry.id)
        SingleWidgetProvider.triggerUpdateWidget(getApplication<Application>().applicationContext, appWidgetId)
    }
}
