/*
 * Backs the category settings screen: it loads the category list once, after injection, and
 * republishes it as LiveData. Each change runs in a viewModelScope coroutine that writes through
 * CategoryRepository and then rebuilds the NavigationItemProvider so the navigation list matches.
 * Inserts and deletes also re-read all categories, and deletes report success or refusal once
 * through deleteResult.
 */
package panama.android.notes

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.timetac.library.mvvm.LiveEvent

import javax.inject.Inject

import kotlinx.coroutines.launch

import panama.android.notes.model.Category
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntryRepository
import panama.android.notes.model.NavigationItemProvider

class CategorySettingsViewModel(application: Application) : AndroidViewModel(application) {

    @Inject lateinit var categoryRepository: CategoryRepository
    @Inject lateinit var entryRepository: EntryRepository
    @Inject lateinit var navigationItemProvider: NavigationItemProvider

    val categories: LiveData<List<Category>> get() = _categories
    private val _categories = MutableLiveData<List<Category>>()

    val deleteResult = LiveEvent<Boolean>()

    init {
        // Injection must run before the next line, because reading the lateinit repository earlier
        // would throw.
        App.appComponent.inject(this)
        _categories.value = categoryRepository.getAll()
    }

    fun insertOrUpdateCategory(original: Category, newData: Category) {
        viewModelScope.launch {
            categoryRepository.insertOrUpdate(original, newData)
            navigationItemProvider.rebuild()
            _categories.postValue(categoryRepository.getAll())
        }
    }

    fun deleteCategory(category: Category) {
        viewModelScope.launch {
            val default = categoryRepository.default
            // The default category is matched by num and is never deleted; the refusal is reported
            // as false.
            if (category.num == default.num) {
                deleteResult.postEventValue(false)
            } else {
                // This step moves entries of the deleted category to the default one, and it runs
                // before the delete.
                entryRepository.replaceCategory(category.num, default.num)
                categoryRepository.delete(category)
                navigationItemProvider.rebuild()
                _categories.postValue(categoryRepository.getAll())
                deleteResult.postEventValue(true)
            }
        }
    }

    /**
     * Unlike the other mutators, this one does not re-post categories, so observers keep the list
     * they already have.
     */
    fun updateCategories(categories: List<Category>) {
        viewModelScope.launch {
            categoryRepository.putCategories(categories)
            navigationItemProvider.rebuild()
        }
    }
}
