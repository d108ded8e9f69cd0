/*
 * Sits between callers and the entry and sequence DAOs. Writes go through save and delete: save
 * fills in derived fields and applies pin and reminder side effects, then both persist on the IO
 * dispatcher and stamp the last-change time in prefs, and save also broadcasts widget updates.
 * Reads return either lists fetched on IO or LiveData, with optional grouping by category done in
 * memory through the category repository. New entries take their order from the entry_order
 * sequence, and fastForwardNextOrder realigns that sequence to the highest stored order under a
 * mutex.
 */
package panama.android.notes.model

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import panama.android.notes.support.Prefs
import panama.android.notes.support.ReminderUtils
import panama.android.notes.widgets.ListWidgetProvider
import panama.android.notes.widgets.SingleWidgetProvider

@Singleton
class EntryRepository constructor(
    private val context: Context,
    private val prefs: Prefs,
    private val entryDao: EntryDao,
    private val sequenceDao: SequenceDao,
    private val categoryRepository: CategoryRepository,
    private val reminderUtils: ReminderUtils
) {

    val reminderOnCountLiveData: LiveData<Int> = entryDao.getCountHavingReminderOnLiveData()

    /**
     * Only fastForwardNextOrder takes this lock; getNextOrder calls made from save do not.
     */
    private val mutex = Mutex()

    /**
     * Delegates to the list version, so the returned object is the same instance, with its
     * uppercase text, timestamps, order and flags updated in place.
     */
    suspend fun save(entry: Entry): Entry {
        save(listOf(entry))
        return entry
    }

    suspend fun save(entries: List<Entry>) {
        if (entries.isEmpty()) {
            return
        }

        // Each entry is mutated in place before anything is written, so callers see the new values
        // on their own objects.
        entries.forEach {
            it.uppercaseText = buildUppercaseText(it.title, it.sections)

            // A new entry gets identical creation and modification times and one call to the
            // entry_order sequence, so saving three unsaved entries draws three order values.
            if (it.isUnsaved) {
                it.createdMillis = System.currentTimeMillis()
                it.lastModifiedMillis = it.createdMillis
                it.order = getNextOrder()
            }

            if (it.isInTrash || it.isInVault || it.isInArchive) {
                // Entries moving to trash, vault or archive lose their pin and their reminder
                // before the pin and reminder steps below run on them.
                it.clearFlag(FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR)
                it.clearReminder()
            }

            // The pin state is reapplied on every save, so an entry whose pin flag was just
            // cleared above is unpinned here.
            if (it.isPinned) {
                reminderUtils.pinEntry(it)
            } else {
                reminderUtils.unpinEntry(it)
            }

            // Only a strictly future time is scheduled. A past time, or remindMillis 0, goes to
            // removeReminder instead.
            if (it.remindMillis > System.currentTimeMillis()) {
                reminderUtils.scheduleReminder(context, it)
            } else {
                reminderUtils.removeReminder(it)
            }
        }
        // The DAO write, the prefs stamp and the widget broadcasts run together on IO, after every
        // entry has been prepared.
        withContext(Dispatchers.IO) {
            entryDao.insertOrUpdate(entries)
            updateLastDataChange()
            refreshWidgets()
        }
    }

    suspend fun delete(entry: Entry) {
        delete(listOf(entry))
    }

    suspend fun delete(entries: List<Entry>) {
        if (entries.isEmpty()) {
            return
        }
        // Rows are removed first, then the reminders and pins belonging to the same entries.
        withContext(Dispatchers.IO) {
            entryDao.delete(entries)
            reminderUtils.removeReminders(entries)
            reminderUtils.unpinEntries(entries)
            updateLastDataChange()
        }
    }

    /**
     * A null id returns null without querying. This read runs on the caller's dispatcher, not on
     * IO.
     */
    suspend fun get(id: String?): Entry? {
        id ?: return null
        return entryDao.get(id)
    }

    suspend fun getAll(): List<Entry> {
        return withContext(Dispatchers.IO) { entryDao.getAll() }
    }

    suspend fun getAllInVault(): List<Entry> {
        return withContext(Dispatchers.IO) {
            entryDao.getAllInVault()
        }
    }

    suspend fun getAllPinnedToStatusBar(): List<Entry> {
        return withContext(Dispatchers.IO) {
            entryDao.getAllPinnedToStatusBar()
        }
    }

    suspend fun getAllHavingReminderOn(): List<Entry> {
        return withContext(Dispatchers.IO) {
            entryDao.getAllHavingReminderOn()
        }
    }

    suspend fun getAllHavingAttachments(): List<Entry> {
        return withContext(Dispatchers.IO) {
            entryDao.getAllHavingAttachments()
        }
    }

    suspend fun getCountAllNotInTrashOrArchive(): Int {
        return withContext(Dispatchers.IO) {
            entryDao.getCountNotInTrashOrArchive()
        }
    }

    suspend fun get(filter: EntriesFilter?): List<Entry> {
        // A null filter falls back to ALL_NORMAL_ENTRIES. Grouping by category happens after the
        // query, in memory.
        val filterFinal = filter ?: EntriesFilter.ALL_NORMAL_ENTRIES
        val entries =
            entryDao.get(filterFinal.asRawQuery())
        if (filterFinal.isGroupByCategory) {
            return groupByCategory(entries)
        }
        return entries
    }

    fun getLive(filter: EntriesFilter?): LiveData<List<Entry>> {
        val filterFinal = filter ?: EntriesFilter.ALL_NORMAL_ENTRIES
        val live = entryDao.getLive(filterFinal.asRawQuery())
        if (filterFinal.isGroupByCategory) {
            // Grouping is reapplied to every list the query emits.
            return live.map { groupByCategory(it) }
        }
        return live
    }

    // Sorts by category sort order, keeping the original order within a category
    private fun groupByCategory(entries: List<Entry>): List<Entry> {
        // Records each entry's position in the query result so that ties can keep that order. For
        // example, A (sort 2), B (sort 1), C (sort 2) becomes B, A, C.
        val map = HashMap<String, Int>()
        var num = 0
        entries.forEach {
            map[it.id] = num++
        }
        return entries.sortedWith { lhs, rhs ->
            var sortOrder1 =
                categoryRepository.getCategoryOrDefault(lhs.categoryNum).sortOrder
            var sortOrder2 =
                categoryRepository.getCategoryOrDefault(rhs.categoryNum).sortOrder

            // When both categories sort equally, the comparison falls back to the original
            // indexes. A at 0 and C at 2 give 0 - 2, so A stays first.
            if (sortOrder1 == sortOrder2) {
                sortOrder1 = map[lhs.id] ?: 0
                sortOrder2 = map[rhs.id] ?: 0
            }

            sortOrder1 - sortOrder2
        }
    }

    suspend fun deleteAllTrash() {
        withContext(Dispatchers.IO) {
            val entries =
                entryDao.get(EntriesFilter.ALL_TRASH_ENTRIES.asRawQuery())
            // These rows go straight to the DAO, without the reminder, pin and prefs steps that
            // delete(entries) performs.
            entryDao.delete(entries)
        }
    }

    suspend fun deleteOldTrash() {
        withContext(Dispatchers.IO) {
            // The cutoff is now minus 1,814,400,000 ms (21 days); getOldTrash receives this as its
            // moment.
            val moment = System.currentTimeMillis() - TRASH_LIVESPAN_MILLIS
            val entries = entryDao.getOldTrash(moment)
            entryDao.delete(entries)
        }
    }

    suspend fun deleteAllInVault() {
        withContext(Dispatchers.IO) {
            entryDao.delete(entryDao.getAllInVault())
        }
    }

    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            entryDao.deleteAll()
        }
    }

    /**
     * Called once per unsaved entry during save.
     */
    suspend fun getNextOrder(): Long {
        return sequenceDao.getNext("entry_order")
    }

    suspend fun replaceCategory(fromCategoryNum: Int, toCategoryNum: Int) {
        withContext(Dispatchers.IO) {
            entryDao.replaceCategory(fromCategoryNum, toCategoryNum)
        }
    }

    fun getLive(id: String): LiveData<Entry> {
        return entryDao.getLive(id)
    }

    suspend fun fastForwardNextOrder() {
        mutex.withLock {
            // Sets entry_order to the largest stored order, or to 0 when the DAO returns null
            // because there are no entries.
            val max: Long = entryDao.getMaxOrder() ?: 0
            sequenceDao.insertOrUpdate(Sequence("entry_order", max))
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE twice, once per widget provider, each carrying the IDs
     * currently registered for that provider.
     */
    internal fun refreshWidgets() {
        var intent = Intent(context, ListWidgetProvider::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_IDS,
            AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(
                    context,
                    ListWidgetProvider::class.java
                )
            )
        )
        context.sendBroadcast(intent)

        // A fresh intent targets the second provider, so the list widget's component and IDs are
        // not carried over.
        intent = Intent(context, SingleWidgetProvider::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_IDS,
            AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(
                    context,
                    SingleWidgetProvider::class.java
                )
            )
        )
        context.sendBroadcast(intent)
    }

    internal fun updateLastDataChange() {
        // Set after every save and every delete(entries), but not by the bulk trash, vault or
        // deleteAll removals.
        prefs.lastDataChangedMillis = System.currentTimeMillis()
    }

    companion object {

        private val TRASH_LIVESPAN_MILLIS = TimeUnit.DAYS.toMillis(21)

        @JvmStatic
        fun buildUppercaseText(title: String, sections: List<Entry.Section>): String {
            val builder = StringBuilder()
            if (title.isNotEmpty()) {
                builder.append(title.trim { it <= ' ' }.uppercase(Locale.getDefault())).append(" ")
            }

            sections.forEach {
                if (!it.text.isNullOrEmpty()) {
                    builder.append(
                        it.text!!.trim { c -> c <= ' ' }.uppercase(
                            Locale.getDefault()
                        )
                    ).append(" ")
                }
            }

            return builder.toString()
        }
    }
}
