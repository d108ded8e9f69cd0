/*
 * Turns an incoming Intent into an Entry. Create and share actions build a fresh Entry from the
 * intent's extras and from preferences, while go-to and edit actions look one up by id in the
 * entry repository. Dependencies are field-injected from App.appComponent when the single shared
 * instance is constructed, so that component must exist by then. fromIntent wraps the suspend
 * lookup so that non-coroutine callers can use it.
 */
package panama.android.notes.model

import android.content.Intent

import javax.inject.Inject

import kotlinx.coroutines.runBlocking

import panama.android.notes.App
import panama.android.notes.BaseNotesActivity
import panama.android.notes.support.Prefs

class EntryFactory private constructor() {

    @Inject
    lateinit var entryRepository: EntryRepository

    @Inject
    lateinit var categoryRepository: CategoryRepository

    @Inject
    lateinit var prefs: Prefs

    init {
        App.appComponent.inject(this)
    }

    suspend fun getEntryFromIntent(intent: Intent): Entry? {
        // An intent without an action yields null rather than a blank entry; unknown actions do
        // the same below.
        val action = intent.action ?: return null

        return when (action) {
            Intent.ACTION_SEND,
            Intent.ACTION_SEND_MULTIPLE,
            BaseNotesActivity.ACTION_ADD_ENTRY,
            BaseNotesActivity.ACTION_ADD_REMINDER,
            BaseNotesActivity.ACTION_ADD_TEXT_ENTRY,
            BaseNotesActivity.ACTION_ADD_LIST_ENTRY,
            BaseNotesActivity.ACTION_ADD_PINNED_ENTRY
            -> newEntry(intent)

            BaseNotesActivity.ACTION_GOTO_ENTRY,
            BaseNotesActivity.ACTION_EDIT_ENTRY,
            BaseNotesActivity.ACTION_ALARMCLOCK_GOTO_ENTRY,
            -> {
                loadEntry(intent)
            }

            else -> return null
        }
    }

    private fun newEntry(intent: Intent): Entry {
        val entry = Entry()
        entry.title = intent.getStringExtra(Intent.EXTRA_SUBJECT) ?: ""
        // A new Entry is expected to start with at least one section, and the shared text goes
        // into the first one.
        entry.sections[0].text = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""

        entry.textSize = prefs.defaultFontSize
        // The vault is a navigation number, not a category, so it becomes a flag. For example,
        // EXTRA_CATEGORY_NUM = NUM_VAULT (-3) sets FLAG_VAULT, and the same extra is still passed
        // to getCategoryOrDefault below.
        if (intent.getIntExtra(BaseNotesActivity.EXTRA_CATEGORY_NUM, 0) == NavigationItem.NUM_VAULT) {
            entry.setFlag(FlagsWrapper.FLAG_VAULT)
        }

        // When the extra is absent, the default category's num is used.
        val category = categoryRepository.getCategoryOrDefault(intent.getIntExtra(BaseNotesActivity.EXTRA_CATEGORY_NUM, categoryRepository.default.num))
        entry.categoryNum = category.num

        // Only the exact preference value "bottom" turns on moving checked items down.
        if (prefs.defaultListBehaviour == "bottom") {
            entry.setFlag(FlagsWrapper.FLAG_MOVE_CHECKED_TO_BOTTOM)
        }

        return entry
    }

    private suspend fun loadEntry(intent: Intent): Entry {
        val id = intent.getStringExtra(BaseNotesActivity.EXTRA_ENTRY_ID)
        // An unknown or missing id falls back to a blank Entry, so the lookup actions never return
        // null.
        return entryRepository.get(id) ?: Entry()
    }

    companion object {
        internal val instance = EntryFactory()

        /**
         * runBlocking blocks the caller's thread until the repository lookup finishes.
         */
        fun fromIntent(intent: Intent): Entry? {
            return runBlocking {
                instance.getEntryFromIntent(intent)
            }
        }
    }
}
