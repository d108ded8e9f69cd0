/*
 * Backs the notes overview screen. Navigation, sort, grouping and search changes each build a new
 * EntriesFilter from the previous one, and `entries` swaps to the repository's live query for it.
 * List actions change entry flags, order or category in place and persist them through `save` in
 * `viewModelScope`. Backup restore and HTML export raise `busy` while running and report results
 * through LiveEvents. On resume the missing-backup-folder hint is recomputed; postponing it pushes
 * it back by a doubling number of days.
 */
package panama.android.notes

import android.app.Application
import android.net.Uri
import android.os.Parcelable
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.timetac.library.mvvm.LiveEvent
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.pow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import panama.android.notes.model.Category
import panama.android.notes.model.EntriesFilter
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.model.NavigationItem
import panama.android.notes.model.NavigationItemProvider
import panama.android.notes.model.ReminderWrapper
import panama.android.notes.support.BackupManager
import panama.android.notes.support.HtmlExporter
import timber.log.Timber

class OverviewViewModel(application: Application) : BaseNotesViewModel(application) {

    @Inject
    lateinit var backupManager: BackupManager
    @Inject
    lateinit var htmlExporter: HtmlExporter
    @Inject
    lateinit var navigationItemProvider: NavigationItemProvider
    
    init {
        // Injection has to come before the later `init` block, because `reset()` calls
        // `navigateTo`, which reads `navigationItemProvider`.
        App.appComponent.inject(this)
    }

    private val _busy = MutableLiveData(false)
    private val _currentNavigationItem = MutableLiveData<NavigationItem>()
    private val _filter = MutableLiveData<EntriesFilter>()
    private val _displayCompact = MutableLiveData(prefs.isDisplayOverviewCompact)
    private val _missingBackupFolderHint = MutableLiveData<String>()

    /**
     * `switchMap` subscribes to a new repository query whenever `_filter` gets a value, so
     * `entries` emits nothing until the first filter is set.
     */
    val entries: LiveData<List<Entry>> = _filter.switchMap { entryRepository.getLive(it) }
    val reminderOnCount = entryRepository.reminderOnCountLiveData

    val unlockVaultRequest = LiveEvent<Boolean>()
    val backupRestored = LiveEvent<Pair<Boolean, Throwable>>()
    val notesExport = LiveEvent<File>()
    val notesExportFailure = LiveEvent<String>()

    init {
        // Kotlin runs initializers in source order, so this block must stay below the LiveData
        // fields that `reset()` writes to.
        reset()
    }

    val currentNavigationItem: LiveData<NavigationItem>
        get() = _currentNavigationItem

    val filter: LiveData<EntriesFilter>
        get() = _filter

    val displayCompact: LiveData<Boolean>
        get() = _displayCompact

    val missingBackupFolderHint: LiveData<String>
        get() = _missingBackupFolderHint

    val busy: LiveData<Boolean>
        get() = _busy

    /**
     * Restores navigation, sort order and grouping from prefs. Both `navigateTo` and this builder
     * start from the current filter, so state, category and search query carry over into the final
     * value.
     */
    fun reset() {
        navigateTo(prefs.currentNavigationNum)
        _filter.setValue(
            EntriesFilter.Builder(_filter.value)
                .setSortOrder(prefs.currentSortOrder)
                .setGroupByCategory(prefs.isGroupByCategory)
                .build()
        )
    }

    fun onResume() {
        viewModelScope.launch {
            // This is launched as a coroutine because the hint check suspends on a repository
            // count query.
            _missingBackupFolderHint.value = determineMissingBackupFolderHint()
        }
    }

    fun navigateTo(navItemNum: Int) {
        var navNum = navItemNum
        // When the vault item is chosen and the vault is locked, the code raises an unlock request
        // and shows All Notes instead.
        var navItem = navigationItemProvider.getItemByNumOrDefault(navNum)

        // vault item: enter it if unlocked, otherwise request unlock and fall back to the default item
        if (navItem.state == EntriesFilter.STATE_VAULT) {
            if (vaultManager.isVaultUnlocked) vaultManager.enterVault()
            else {
                unlockVaultRequest.setEventValue(true)
                navNum = NavigationItem.NUM_ALL_NOTES
                navItem = navigationItemProvider.requireItemByNum(navNum)
            }
        } else vaultManager.leaveVault()

        // The fallback number is stored instead of the requested one, so a later `reset()` does
        // not try to open the locked vault again.
        prefs.currentNavigationNum = navNum
        _currentNavigationItem.value = navItem

        // Every item passes its own number as the category number; `remindersOnly` is true only
        // for the reminders item.
        _filter.value = EntriesFilter.Builder(_filter.value)
            .setState(navItem.state)
            .setCategoryNum(navItem.num)
            .setRemindersOnly(navItem.num == NavigationItem.NUM_REMINDERS)
            .build()
    }

    fun setSearchQuery(searchQuery: String?) {
        _filter.value = EntriesFilter.Builder(_filter.value)
            .setSearchQuery(searchQuery)
            .build()
    }

    fun setSortOrder(sortOrder: Int) {
        // The new order is written to prefs first, so `reset()` rebuilds the same filter later.
        prefs.currentSortOrder = sortOrder

        val builder: EntriesFilter.Builder = EntriesFilter.Builder(_filter.value)
        builder.setSortOrder(sortOrder)
        // The manual sort order turns grouping off in both prefs and the filter, so reset() rebuilds the
        // same filter later.
        if (sortOrder == EntriesFilter.SORT_ORDER_MANUAL) {
            prefs.setGroupByCategory(false)
            builder.setGroupByCategory(false)
        }

        _filter.value = builder.build()
    }

    fun toggleGroupByCategory() {
        // Prefs, not the current filter, are the source of the toggled value, so the filter and
        // prefs end up equal.
        val groupByCategory = !prefs.isGroupByCategory
        prefs.setGroupByCategory(groupByCategory)
        _filter.value = EntriesFilter.Builder(_filter.value)
            .setGroupByCategory(groupByCategory)
            .build()
    }

    fun toggleDisplayOverviewCompact() {
        val displayCompact = !prefs.isDisplayOverviewCompact
        prefs.isDisplayOverviewCompact = displayCompact
        _displayCompact.value = displayCompact
    }

    fun deleteAllTrash() {
        viewModelScope.launch {
            entryRepository.deleteAllTrash()
        }
    }

    fun delete(entries: List<Entry>) {
        viewModelScope.launch {
            entryRepository.delete(entries)
        }
    }

    fun duplicate(entry: Entry) {
        viewModelScope.launch {
            // The entry is loaded from the repository again and only that copy is changed, so the
            // passed-in entry stays untouched. A new random id makes `save` store a separate
            // entry.
            val copy = entryRepository.get(entry.id)!!
            copy.id = UUID.randomUUID().toString()
            copy.createdMillis = 0
            save(copy)
        }
    }

    fun setReminder(entry: Entry, reminder: ReminderWrapper) {
        // The minute-rounded time is what the reminder uses; the exact time is kept as the base
        // for repeats.
        entry.remindMillis = reminder.remindMillisToTheMinute
        entry.remindBaseMillis = reminder.remindMillis
        entry.remindRepeatMode = reminder.repeatMode
        save(entry)
    }

    fun moveToArchive(entries: List<Entry>) {
        // Archive and trash exclude each other, and both take the entry out of the vault. Entries
        // are changed in place before saving, so callers holding them see the new flags right
        // away.
        for (entry in entries) {
            entry.setFlag(FlagsWrapper.FLAG_ARCHIVE)
            entry.clearFlag(FlagsWrapper.FLAG_VAULT)
            entry.clearFlag(FlagsWrapper.FLAG_TRASH)
            entry.lastModifiedMillis = System.currentTimeMillis()
        }
        save(entries)
    }

    fun moveToTrash(entries: List<Entry>) {
        for (entry in entries) {
            entry.setFlag(FlagsWrapper.FLAG_TRASH)
            entry.clearFlag(FlagsWrapper.FLAG_VAULT)
            entry.clearFlag(FlagsWrapper.FLAG_ARCHIVE)
            entry.lastModifiedMillis = System.currentTimeMillis()
        }
        save(entries)
    }

    fun restoreFromTrashOrArchive(entries: List<Entry>) {
        viewModelScope.launch {
            // The list is walked from last to first, asking the repository for an order value for
            // each entry. All entries are then saved in one call after the loop.
            for (entry in entries.asReversed()) {
                entry.clearFlag(FlagsWrapper.FLAG_TRASH)
                entry.clearFlag(FlagsWrapper.FLAG_ARCHIVE)
                entry.lastModifiedMillis = System.currentTimeMillis()
                entry.order = entryRepository.getNextOrder().toLong()
            }
            save(entries)
        }
    }

    fun restoreBackup(contentUri: Uri) {
        // Navigation is moved to All Notes and the vault is locked synchronously, before the
        // restore starts in the background.
        reset()
        navigateTo(NavigationItem.NUM_ALL_NOTES)
        vaultManager.lockVaultImmediately()
        viewModelScope.launch {
            _busy.postValue(true)
            try {
                backupManager.restore(contentUri)
                // Navigation items are rebuilt only after a successful restore, so they reflect
                // the restored data. The event carries `(true, null)` on success and `(false,
                // exception)` on failure.
                navigationItemProvider.rebuild()
                backupRestored.postEventValue(Pair(true, null))
            } catch (e: Exception) {
                backupRestored.postEventValue(Pair(false, e))
            } finally {
                _busy.postValue(false)
            }
        }
    }

    fun togglePinToStatusBar(entry: Entry?) {
        // A null entry is ignored; otherwise the pinned flag is flipped according to `isPinned`.
        if (entry == null) return
        if (entry.isPinned) entry.clearFlag(FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR)
        else entry.setFlag(FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR)
        save(entry)
    }

    fun moveToVault(entries: List<Entry>?) {
        // A null or empty list launches no coroutine at all.
        if (!entries.isNullOrEmpty()) {
            viewModelScope.launch {
                for (entry in entries.asReversed()) {
                    entry.setFlag(FlagsWrapper.FLAG_VAULT)
                    entry.lastModifiedMillis = System.currentTimeMillis()
                    entry.order = entryRepository.getNextOrder().toLong()
                }
                save(entries)
            }
        }
    }

    fun moveFromVault(entry: Entry) {
        moveFromVault(listOf(entry))
    }

    fun moveFromVault(entries: List<Entry>?) {
        if (!entries.isNullOrEmpty()) {
            viewModelScope.launch {
                for (entry in entries.asReversed()) {
                    entry.clearFlag(FlagsWrapper.FLAG_VAULT)
                    entry.lastModifiedMillis = System.currentTimeMillis()
                    entry.order = entryRepository.getNextOrder().toLong()
                }
                save(entries)
            }
        }
    }

    fun setCategory(entries: List<Entry>, category: Category) {
        for (entry in entries) {
            entry.categoryNum = category.num
            // Each entry is marked invalidated along with its new category number before the batch
            // save.
            entry.isInvalidated = true
        }
        save(entries)
    }

    fun undo(token: Parcelable?) {
        if (token != null) {
            // The token is cast to UndoToken, and the entries it carries are saved again exactly
            // as they are.
            val entries = (token as UndoToken).entries
            if (!entries.isNullOrEmpty())
                save(entries)
        }
    }

    fun exportAsHtml() {
        viewModelScope.launch {
            _busy.postValue(true)
            try {
                // The export uses the filter the overview is showing; a default EntriesFilter is
                // used when none is set yet.
                val file = htmlExporter.exportNotes(_filter.value ?: EntriesFilter())
                notesExport.postEventValue(file)
            } catch (e: Exception) {
                Timber.e(e)
                // The message falls back to `toString()` for exceptions with no message, so the
                // failure event always carries text.
                notesExportFailure.postEventValue(e.message ?: e.toString())
            } finally {
                _busy.postValue(false)
            }
        }
    }

    fun setBackupFolder(uri: Uri) {
        backupManager.setBackupFolder(uri)
        // Clearing this flag makes the "no folder and no legacy folder" branch of
        // `shouldDelayMissingBackupFolderHint` possible.
        prefs.mightHaveLegacyBackupFolder = false
    }

    private suspend fun determineMissingBackupFolderHint(): String? {
        val hint = backupManager.missingBackupFolderHint ?: return null
        // Null means nothing to show: either the backup manager has no hint or the hint is
        // currently delayed.
        return if (shouldDelayMissingBackupFolderHint()) null else hint
    }

    private suspend fun shouldDelayMissingBackupFolderHint(): Boolean {
        val app = getApplication<App>()
        val pm = app.packageManager
        val packageInfo = pm.getPackageInfo(app.packageName, 0)
        // For example, an install updated one day ago counts as recently updated, since one day is
        // below the three-day window.
        val recentlyUpdated = System.currentTimeMillis() - packageInfo.lastUpdateTime < TimeUnit.DAYS.toMillis(3)
        // The hint is delayed while the postpone time lies in the future. It is also delayed when
        // no folder is set, no legacy folder may exist, and either there are no active notes or
        // the app was updated recently.
        return System.currentTimeMillis() < prefs.postponeMissingBackupFolderHintUntilMillis ||
                (prefs.backupFolderUri == null &&
                        !prefs.mightHaveLegacyBackupFolder &&
                        (entryRepository.getCountAllNotInTrashOrArchive() == 0 || recentlyUpdated))
    }

    fun postponeBackupsFolderHint() {
        val count = prefs.postponeMissingBackupFolderHintCount
        // The delay doubles with each postpone: a count of 0 gives 1 day, then 2, then 4, then 8.
        val days = 2f.pow(count).toLong()
        prefs.postponeMissingBackupFolderHintUntilMillis =
            System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)
        prefs.postponeMissingBackupFolderHintCount = count + 1
        // Recomputing right away clears the visible hint, because the postpone time now lies in
        // the future.
        onResume()
    }

    /**
     * `runBlocking` blocks the calling thread until the repository returns the entry.
     */
    fun getEntry(id: String?): Entry? = runBlocking {
        entryRepository.get(id)
    }

    fun save(entry: Entry) {
        // Saving is fire-and-forget: the call returns before the entry is written.
        viewModelScope.launch {
            entryRepository.save(entry)
        }
    }

    fun save(entries: List<Entry>) {
        viewModelScope.launch {
            entryRepository.save(entries)
        }
    }
}
