package panama.android.notes

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.core.util.ObjectsCompat
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.timetac.library.mvvm.LiveEvent
import com.timetac.library.mvvm.NonNullLiveData
import com.timetac.library.mvvm.NonNullMutableLiveData
import panama.android.notes.mvvm.BindableLiveBoolean
import panama.android.notes.mvvm.BindableLiveString
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import panama.android.notes.model.Category
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.model.ReminderWrapper
import panama.android.notes.support.AttachmentManager
import panama.android.notes.support.SectionUtils
import timber.log.Timber

open class NoteViewModel(app: Application, initialEntry: Entry) : BaseNotesViewModel(app) {

    @Inject
    lateinit var attachmentManager: AttachmentManager

    @Inject
    lateinit var categoryRepository: CategoryRepository

    var isBatchInit = false
        private set

    // -------------------------------------
    // -- Observable model data
    // -------------------------------------

    private val _category = MutableLiveData<Category>()
    private val _sections = NonNullMutableLiveData<List<Entry.Section>>(listOf())
    private val _reminder = MutableLiveData(ReminderWrapper.NONE)
    private val _flags = MutableLiveData<FlagsWrapper>()
    private val _lastModified = MutableLiveData<Long?>()
    private val sectionTexts = HashMap<String, BindableLiveString>()
    private val sectionCheckedStates = HashMap<String, BindableLiveBoolean>()
    protected val _attachments = MutableLiveData<List<String>>(listOf())

    /**
     * List of file names for attachments (image files).
     */
    val attachments: LiveData<List<String>> = _attachments

    val titleText = BindableLiveString()

    val sections: NonNullLiveData<List<Entry.Section>> = _sections

    val reminder: LiveData<ReminderWrapper> = _reminder

    val lastModified: LiveData<Long?> = _lastModified

    val flags: LiveData<FlagsWrapper> = _flags

    protected val _undoPoint = MutableLiveData<Pair<String, UndoToken>?>()

    /**
     * A message string & an [UndoToken] after an undoable op
     */
    val undoPoint: LiveData<Pair<String, UndoToken>?> = _undoPoint

    // -------------------------------------
    // -- Events requiring responses
    // -------------------------------------

    /**
     * Sent to move the cursor to a position within a section
     */
    val cursorEvent = LiveEvent<CursorPosition>()

    /**
     * Sent when an [Entry] in a locked vault requires the vault to be unlocked
     */
    val unlockVaultRequest = LiveEvent<Entry>()

    /**
     * Sent with a message when an operation fails
     */
    val failure = LiveEvent<String>()

    // -------------------------------------
    // -- Internals
    // -------------------------------------

    private val LIVE_DB_OBSERVER: Observer<in Entry> = object : Observer<Entry?> {
        // Only flags, reminder, attachments and last-modified date are taken from the database, so
        // a save echoing back cannot overwrite title or section text being typed.
        override fun onChanged(entry: Entry?) {
            if (entry == null) return

            // Update only relevant attributes to not override any content changes that the user may be making
            setValueIfDifferent(_flags, entry.flags)
            setValueIfDifferent(_reminder, ReminderWrapper(entry))
            setValueIfDifferent(_attachments, entry.attachments)
            setValueIfDifferent(_lastModified, entry.lastModifiedMillis)
        }

        // Skipping equal values avoids re-notifying observers when the database emits what the
        // model already holds.
        private fun <T : Any?> setValueIfDifferent(liveData: MutableLiveData<T>, value: T) {
            if (!ObjectsCompat.equals(liveData.value, value)) {
                liveData.value = value
            }
        }
    }

    private lateinit var liveDBEntry: LiveData<Entry>

    // -------------------------------------
    // -- View model code
    // -------------------------------------

    // A vault entry while the vault is locked is replaced in init by an empty placeholder.
    private var _entry: Entry = initialEntry
    private var _initialEntry: Entry

    init {
        App.appComponent.inject(this)

        if (initialEntry.isInVault) {
            if (vaultManager.isVaultUnlocked) {
                vaultManager.enterVault()
            } else {
                unlockVaultRequest.eventValue = initialEntry

                _entry = Entry()
            }
        }

        // Kept as the baseline that hasBeenEdited compares against and that revert restores.
        _initialEntry = initialEntry.clone()

        liveDBEntry = entryRepository.getLive(_entry.id)
        // observeForever has no lifecycle owner, so onCleared must remove this observer.
        liveDBEntry.observeForever(LIVE_DB_OBSERVER)

        initModelData(_entry)

        if (_entry.isUnsaved) {
            // Assumes an unsaved entry has at least one section; the cursor starts at column 0 of
            // the first one.
            val header = initialEntry.sections[0]
            cursorEvent.eventValue = CursorPosition(header, 0)
        }
    }

    override fun onCleared() {
        super.onCleared()

        liveDBEntry.removeObserver(LIVE_DB_OBSERVER)
    }

    private fun isOnMainThread(): Boolean {
        return Looper.getMainLooper().thread == Thread.currentThread()
    }

    /**
     * Initialize or re-initialize model data
     */
    private fun initModelData(entry: Entry) {
        // True while all values are being reset, so observers can tell a re-init from a user edit.
        isBatchInit = true
        sectionTexts.clear()
        sectionCheckedStates.clear()

        // Create checked states as part of batch init, before setting _sections
        for (section in entry.sections) {
            if (section.checkable) {
                sectionCheckedStates[section.id] = sectionCheckedState(section)
            }
        }

        _flags.value = entry.flags
        _category.value = categoryRepository.getCategoryOrDefault(entry.categoryNum)
        _attachments.value = entry.attachments
        titleText.value = entry.title
        _sections.value = entry.sections
        _reminder.value = ReminderWrapper(entry)
        _lastModified.value = entry.lastModifiedMillis
        isBatchInit = false
    }

    /**
     * Reading this property saves as a side effect, launching a repository write on every access.
     */
    val entry: Entry
        get() {
            // Save current state before returning an Entry to ensure everything is in the Entry
            save()
            return _entry
        }

    fun sectionText(section: Entry.Section): BindableLiveString {
        // Bindings are cached by section id; clearing the map (initModelData, toggleCheckable)
        // detaches old bindings from the model.
        return sectionTexts.getOrPut(section.id) {
            BindableLiveString().apply {
                onSetValue {
                    section.text = it

                    // Split Section if text contains newline (e.g. Enter pressed)
                    // Only checkable sections are split on newline; plain sections keep multi-line
                    // text.
                    if (section.checkable && it != null && it.contains("\n")) {
                        // Replace the section in the model by its split parts
                        val oldSections = _sections.value
                        val i = oldSections.indexOf(section)
                        // The section may already be gone from the list; then the text is kept
                        // unsplit.
                        if (i < 0 || i >= oldSections.size) return@onSetValue section.text

                        val sections = oldSections.toMutableList()
                        sections.removeAt(i)
                        sections.addAll(i, SectionUtils.splitIntoCheckableSections(section))

                        // Mark as dirty so sections are refreshed by the view
                        section.invalidated = true

                        // The cursor goes to the section right after index i, the part that
                        // followed the split point.
                        cursorEvent.eventValue = CursorPosition(sections[i + 1], 0)

                        _sections.value = sections
                    }

                    // The returned text is the value the binding stores.
                    section.text
                }
            }.apply { value = section.text }
        }
    }

    fun sectionCheckedState(section: Entry.Section): BindableLiveBoolean {
        return sectionCheckedStates.getOrPut(section.id) {
            BindableLiveBoolean(section.checked).apply {
                onSetValue {
                    section.checked = it == true

                    it
                }
                // Nothing to do when the state did not change or checked-to-bottom is off.
                afterSetValue { old, new ->
                    if (old == new
                        || _flags.value?.isCheckedToBottom != true
                    ) return@afterSetValue

                    // Sort list moving checked items to the bottom & notify listeners
                    section.invalidated = true

                    // Only sort if on main thread (to avoid crashing)
                    if (isOnMainThread()) {
                        // Off the main thread the sort is skipped; uncheckAllSections posts its
                        // own sort afterwards.
                        _sections.value = SectionUtils.sortCheckedToBottom(_sections.value)
                    }
                }
            }
        }
    }

    val category: LiveData<Category> = _category

    /**
     * Save if entry is non-new or not completely empty
     */
    fun saveIfNotNewAndEmpty(): Job? {
        applyModelData(_entry)
        // Applied first so isEmpty reflects the current edits; only a new and empty entry is not
        // saved.
        return if (!_entry.isUnsaved || !_entry.isEmpty) save() else null
    }

    protected fun save(): Job {
        applyModelData(_entry)

        // Update modified-date if content is different
        if (hasBeenEdited(_entry, _initialEntry)) {
            _entry.lastModifiedMillis = System.currentTimeMillis()
        }

        return viewModelScope.launch {
            entryRepository.save(_entry)
        }
    }

    private fun hasBeenEdited(current: Entry, original: Entry): Boolean {
        if (!ObjectsCompat.equals(current.attachments, original.attachments)) return true
        if (!ObjectsCompat.equals(current.title, original.title)) return true

        // Equal sizes are checked first so original.sections[i] stays in range below.
        if (current.sections.size != original.sections.size) return true

        val size = current.sections.size
        for (i in 0 until size) {
            val curSection = current.sections[i]
            val origSection = original.sections[i]

            if (curSection.checkable != origSection.checkable) return true
            if (curSection.checked != origSection.checked) return true

            if (!ObjectsCompat.equals(curSection.text, origSection.text)) return true
        }

        return false
    }

    private fun applyModelData(entry: Entry) {
        // The !! reads assume initModelData has set flags, category and reminder.
        entry.flags = _flags.value!!
        entry.categoryNum = _category.value!!.num
        entry.attachments = ArrayList(_attachments.value ?: listOf())
        entry.title = titleText.value ?: ""
        // Copied into a new list so the entry does not share the LiveData's list.
        entry.sections = ArrayList(_sections.value)
        entry.remindBaseMillis = _reminder.value!!.remindBaseMillis
        entry.remindMillis = _reminder.value!!.remindMillis
        entry.remindRepeatMode = _reminder.value!!.repeatMode
    }

    fun addAttachment(imageUri: Uri) {
        addAttachments(listOf(imageUri))
    }

    fun addAttachments(imageUris: List<Uri>) {
        if (imageUris.isEmpty()) return

        // Attachment files are created on IO, hence postValue for the result.
        viewModelScope.launch(Dispatchers.IO) {
            // Failed URIs are dropped; e.g. new files a, b with existing x give [b, a, x].
            val fileNames = imageUris
                .mapNotNull { imageUri ->
                    try {
                        return@mapNotNull attachmentManager.createAttachment(imageUri)
                    } catch (e: Exception) {
                        Timber.e(e)

                        // One failure event is posted per URI that could not be added.
                        failure.postEventValue(getString(R.string.attachments_add_failed_message))
                    }

                    return@mapNotNull null
                }
                .reversed() // Reversed, then placed in front of the existing attachments

            // Now that all attachments have been created, update model
            _attachments.postValue(fileNames + (_attachments.value ?: listOf()))
        }
    }

    fun setCategory(category: Category) {
        _category.value = category
    }

    fun setTextSize(size: String) {
        val flags = _flags.value!!
        flags.textSize = size
        // Flags are mutated in place, so the same object is set again to notify observers.
        _flags.value = _flags.value
    }

    fun removeReminder() {
        _reminder.value = ReminderWrapper.NONE
    }

    fun setReminder(reminder: ReminderWrapper) {
        _reminder.value = reminder

        // Unlike removeReminder, setting a reminder saves immediately.
        save()
    }

    fun revert() {
        // The undo point is captured before re-init so the discarded edits can be restored.
        _undoPoint.value = createUndoPoint(getString(R.string.note_reverted_message))

        // A copy, so that later edits don't change the baseline's sections and flags.
        initModelData(_initialEntry.clone())
    }

    fun removeSection(section: Entry.Section) {
        _sections.value = SectionUtils.removeSections(_sections.value, listOf(section))
    }

    fun removeAllCheckedSections() {
        // Captured before removal so undo brings the checked items back.
        _undoPoint.value = createUndoPoint(getString(R.string.note_checked_items_deleted_message))

        val sections = _sections.value.filter { it.checked }
        _sections.value = SectionUtils.removeSections(_sections.value, sections)
    }

    fun togglePinToStatusBar() {
        val flags = _flags.value!!
        flags.toggleFlag(FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR)
        _flags.value = _flags.value

        save()
    }

    fun toggleCheckable() {
        viewModelScope.launch {
            val flags = _flags.value!!
            flags.toggleFlag(FlagsWrapper.FLAG_CHECKLIST)
            // postValue applies later, but the toggle already mutated the same flags object, so
            // the read below sees the new state.
            _flags.postValue(_flags.value)

            // Clear references to old section text & checked booleans so they are no longer updating the model
            sectionTexts.clear()
            sectionCheckedStates.clear()

            // Insert all sections with new 'checkable' selections
            val oldSections = _sections.value
            val newSections = if (_flags.value!!.isCheckList) {
                // An empty list passes null to the split.
                SectionUtils.splitIntoCheckableSections(if (oldSections.isEmpty()) null else oldSections[0])
            } else {
                SectionUtils.joinToNonCheckableSection(oldSections)
            }
            // Assumes the split or join yields at least one section.
            newSections[0].invalidated = true // Invalidate to have focus set in first section of list

            cursorEvent.postEventValue(CursorPosition(newSections[0], 0))
            _sections.postValue(newSections)
        }
    }

    /**
     * Toggle state & update model section items accordingly
     */
    fun toggleCheckedToBottom() {
        val flags = _flags.value!!
        flags.toggleFlag(FlagsWrapper.FLAG_MOVE_CHECKED_TO_BOTTOM)
        _flags.value = _flags.value

        if (_flags.value!!.isCheckedToBottom) {
            _sections.value = SectionUtils.sortCheckedToBottom(_sections.value)
        }
    }

    /**
     * Uncheck all of the checked section items that have the `checkable` attribute
     */
    fun uncheckAllSections() {
        // The loop only looks for any checked item; one undo point is created and the loop breaks
        // after launching.
        if (sectionCheckedStates.values.isEmpty()) return

        for (noteSection in sectionCheckedStates.values) {
            if (noteSection.value != true) continue

            _undoPoint.value = createUndoPoint(getString(R.string.note_all_items_unchecked_message))

            // Uncheck all & move checked sections to bottom if enabled
            viewModelScope.launch {
                sectionCheckedStates.values
                    .filter { it.value == true }
                    .forEach {
                        it.postValue(false)
                    }

                // The sort is posted here because sorting from the checked-state callback is
                // skipped off the main thread.
                if (_flags.value!!.isCheckedToBottom) {
                    _sections.postValue(SectionUtils.sortCheckedToBottom(_sections.value))
                }
            }
            break
        }
    }

    /**
     * Sort sections alphabetically, keeping checked items at the bottom if that option is set
     */
    fun sortSectionsAlphabetically() {
        _undoPoint.value = createUndoPoint(getString(R.string.note_items_sorted_alphabetically_message))

        viewModelScope.launch {
            val sorted = SectionUtils.sortAlphabetically(_sections.value)
            _sections.postValue(
                if (_flags.value!!.isCheckedToBottom) {
                    SectionUtils.sortCheckedToBottom(sorted)
                } else {
                    sorted
                }
            )
        }
    }

    fun updateSections(sections: List<Entry.Section>) {
        _sections.value = sections
    }

    fun joinSectionWithPrevious(section: Entry.Section) {
        val sections = _sections.value
        val i = sections.indexOf(section)
        // Not found (-1) or first section (0): there is no previous section to join with.
        if (i <= 0) return

        val newSections = sections.toMutableList()
        val prevSection = newSections[i - 1]
        // Taken before merging so the cursor lands at the join point, e.g. "ab" + "cd" puts it at
        // column 2.
        val prevLength = prevSection.text?.length ?: 0
        // The merged section inherits checkable and checked from the previous one, which is then
        // dropped.
        section.checkable = prevSection.checkable
        sectionText(section).value = prevSection.text + section.text
        sectionCheckedState(section).value = prevSection.checked
        newSections.remove(prevSection)

        // Mark as dirty so views are refreshed
        section.invalidated = true
        cursorEvent.eventValue = CursorPosition(section, prevLength)

        _sections.value = newSections
    }

    open fun undo(token: Parcelable?) {
        // A null token is ignored and the undo point stays.
        if(token == null) return

        val entry = (token as UndoToken).entry
        if(entry != null) {
            initModelData(entry)
        }

        clearUndoPoint()
    }

    fun clearUndoPoint() {
        _undoPoint.value = null
    }

    protected fun createUndoPoint(message: String): Pair<String, UndoToken> {
        // Create an Entry from current values so that entry can be re-initialized on undo
        val entry = Entry()
        applyModelData(entry)
        return Pair(message, UndoToken(entry))
    }

    protected fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String {
        return getApplication<Application>().getString(resId, *formatArgs)
    }

    /**
     * Column is a character offset within the section's text.
     */
    class CursorPosition(
        var section: Entry.Section,
        var column: Int,
    )
}
