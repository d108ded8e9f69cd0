/*
 * Backs the list widget's configuration screen. It builds the choosable categories, holds the
 * user's choices for category, sort order, grouping and compact display, and writes them as one
 * configuration keyed by widget id. The init block injects the repositories from the app
 * component, and it must run before the category list is built because that list reads the
 * category repository. saveConfiguration stores the choices and then broadcasts an update so the
 * provider redraws that widget with them.
 */
package panama.android.notes.widgets

import android.app.Application
import android.content.Context
import android.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import panama.android.notes.mvvm.BindableLiveBoolean
import com.timetac.library.mvvm.NonNullMutableLiveData
import javax.inject.Inject
import panama.android.notes.App
import panama.android.notes.R
import panama.android.notes.model.Category
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntriesFilter
import panama.android.notes.model.NavigationItem

class ListWidgetConfigurationViewModel(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var categoryRepository: CategoryRepository

    @Inject
    lateinit var listWidgetConfigurationRepository: ListWidgetConfigurationRepository

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block must
     * stay above categories; moved below, categoryRepository would still be uninitialized when
     * categories is built.
     */
    init {
        App.appComponent.inject(this)
    }

    /**
     * The icons are loaded through this themed context so that any theme attributes they reference
     * resolve against R.style.Theme_App.
     */
    private val themedContext: ContextThemeWrapper by lazy {
        ContextThemeWrapper(appContext, R.style.Theme_App)
    }

    // pseudo categories: -1 = all notes, -2 = reminders
    val categories: List<Category> = listOf(
        Category(
            NavigationItem.NUM_ALL_NOTES,
            appContext.getString(R.string.nav_all_notes_label),
            ContextCompat.getDrawable(themedContext, R.drawable.nav_all_24)
        ),
        Category(
            NavigationItem.NUM_REMINDERS,
            appContext.getString(R.string.nav_reminders_label),
            ContextCompat.getDrawable(themedContext, R.drawable.alert_24)
        )
    ) + categoryRepository.getAll()

    private val _selectedCategory: NonNullMutableLiveData<Category> = NonNullMutableLiveData<Category>(
        categories[0]
    )
    /**
     * True only for the two pseudo categories. For example, selecting a repository category whose
     * num is neither NUM_ALL_NOTES nor NUM_REMINDERS maps to false.
     */
    val groupByCategoryAllowed: LiveData<Boolean> = _selectedCategory.map { c -> c.num == NavigationItem.NUM_ALL_NOTES || c.num == NavigationItem.NUM_REMINDERS }

    val groupByCategory: BindableLiveBoolean = BindableLiveBoolean(false)
    val displayCompact: BindableLiveBoolean = BindableLiveBoolean(false)

    /**
     * Defaults to the first entry of SORT_ORDER_ITEMS. Unlike the category, it is a plain field,
     * so nothing can observe changes to it.
     */
    private var selectedSortOrder: EntriesFilter.SortOrderItem = EntriesFilter.SORT_ORDER_ITEMS[0]

    private val appContext: Context
        get() = getApplication<Application>().applicationContext

    fun setSelectedCategory(category: Category) {
        _selectedCategory.value = category
    }

    fun setSelectedSortOrder(sortOrderItem: EntriesFilter.SortOrderItem) {
        selectedSortOrder = sortOrderItem
    }

    /**
     * A null value in either toggle is saved as false. The update broadcast is sent after
     * putConfiguration, so the provider reads the new configuration.
     */
    fun saveConfiguration(appWidgetId: Int) {
        listWidgetConfigurationRepository.putConfiguration(
            appWidgetId,
            ListWidgetConfigurationRepository.ListWidgetConfiguration(
                _selectedCategory.value.num,
                selectedSortOrder.num,
                groupByCategory.value == true,
                displayCompact.value == true
            )
        )
        ListWidgetProvider.triggerUpdateWidget(appContext, appWidgetId)
    }
}
