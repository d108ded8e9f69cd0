/*
 * Edits a note in a RecyclerView whose rows are a header, one row per section and a footer, so
 * section index i sits at row i + 1. NoteViewModel's LiveData drives the list: sections pass
 * through a diff, attachment changes redraw row 0, reminder and modification changes redraw the
 * last row, and flag changes redraw every row and the menu. Edits flow back through bindable text
 * and checkbox bindings, while drags reorder the adapter's list and hand it over when the drop
 * ends. Saving on pause is guarded by isSetUp, and actions that move the note save first, then
 * pass its id to the overview.
 */
package panama.android.notes

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.IntentCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import co.paulburke.android.itemtouchhelperdemo.helper.ItemTouchHelperAdapter
import co.paulburke.android.itemtouchhelperdemo.helper.SimpleItemTouchHelperCallback
import com.google.android.material.snackbar.Snackbar
import java.util.Collections
import kotlinx.coroutines.launch
import org.ridcully.canScheduleExactAlarms
import org.ridcully.hasPostNotificationsPermission
import org.ridcully.onClick
import org.ridcully.onTouch
import panama.android.notes.databinding.ItemNoteFooterBinding
import panama.android.notes.databinding.ItemNoteHeaderBinding
import panama.android.notes.databinding.ItemNoteSectionBinding
import panama.android.notes.databinding.LayoutAttachmentThumbnailBinding
import panama.android.notes.databinding.LayoutAttachmentsMoreBinding
import panama.android.notes.dialogs.CategoryPickerDialog
import panama.android.notes.dialogs.TextSizePickerDialog
import panama.android.notes.dialogs.UnlockDialog
import panama.android.notes.model.Category
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryFactory
import panama.android.notes.model.ReminderWrapper
import panama.android.notes.mvvm.BindableLiveBoolean
import panama.android.notes.mvvm.BindableLiveString
import panama.android.notes.support.UIUtils

/**
 * The note editor. The note comes from the starting intent ([EntryFactory.fromIntent]); an intent
 * with any other action finishes at once. The list shows a header (attachments and title), one
 * row per section and a footer (reminder and last-modified date). The note is saved when the
 * editor is left; a new note that stayed empty is not saved.
 */
class NoteActivity : BaseNotesActivity() {

    // Set by NoteActivity_ViewBinding
    lateinit var mToolbar: Toolbar
    /**
     * Reading any of these before the binding call in onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBackgroundView: View
    lateinit var mListView: RecyclerView

    /**
     * The note read from the intent when the editor starts; the view model is built from it.
     */
    private var initialEntry: Entry? = null
    /**
     * False until every observer is wired, so an onCreate that finished early does not save on
     * pause; handOverToOverview sets it false again.
     */
    private var isSetUp = false

    override val viewModel: NoteViewModel by viewModels {
        viewModelFactory {
            // Runs only when no view model exists yet. On a first start it uses the entry read in
            // onCreate. After process death it reads the intent again, and it uses an empty Entry
            // if that fails too.
            initializer { NoteViewModel(application, initialEntry ?: EntryFactory.fromIntent(intent) ?: Entry()) }
        }
    }

    private val adapter = SectionsAdapter()
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Starts false to match the light inflater set in onCreate, so a light first category causes
     * no rebuild.
     */
    private var isDarkCategory = false
    /**
     * Held until the target row is laid out; see applyPendingCursor.
     */
    private var pendingCursor: NoteViewModel.CursorPosition? = null

    private val alarmPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result code is ignored. rescheduleAllReminders runs only if exact alarms are allowed
        // by the time the user returns.
        if (canScheduleExactAlarms) viewModel.rescheduleAllReminders()
    }

    // Pinned notes and reminders are notifications; once allowed, saving again posts the pin.
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.saveIfNotNewAndEmpty()
    }

    /**
     * A cancelled picker delivers an empty list, which is passed on as well.
     */
    private val pickImagesLauncher = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        viewModel.addAttachments(uris)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            initialEntry = EntryFactory.fromIntent(intent)
            if (initialEntry == null) {
                finish()
                return
            }
        }

        setContentView(R.layout.activity_note)
        // Assigns the lateinit views, so nothing above this line may use them.
        NoteActivity_ViewBinding(this)
        mToolbar.setNavigationOnClickListener { finish() }
        mToolbar.inflateMenu(R.menu.note)
        mToolbar.setOnMenuItemClickListener(::onMenuItemClick)

        adapter.inflater = LayoutInflater.from(lightThemeContext)
        mListView.layoutManager = LinearLayoutManager(this)
        // Change animations are turned off right after this, so notifyItemChanged rebinds the
        // existing row in place rather than cross-fading to a second holder.
        mListView.adapter = adapter
        (mListView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        itemTouchHelper = ItemTouchHelper(SectionTouchHelperCallback(adapter)).apply { attachToRecyclerView(mListView) }
        // Fires after every layout, so a cursor aimed at a row that was not yet laid out is
        // applied as soon as the row appears.
        mListView.viewTreeObserver.addOnGlobalLayoutListener { applyPendingCursor() }

        viewModel.sections.observe(this) { adapter.submit(it) }
        // Text size, checklist controls and reminder visibility all depend on flags, so every row
        // is rebound.
        viewModel.flags.observe(this) { flags ->
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            setWindowFlagSecure(flags.isInVault())
            updateMenu()
        }
        viewModel.attachments.observe(this) { adapter.notifyItemChanged(0) }
        // The footer is always the last row: row 4 with three sections, and row 1 with none.
        viewModel.reminder.observe(this) { adapter.notifyItemChanged(adapter.itemCount - 1) }
        viewModel.lastModified.observe(this) { adapter.notifyItemChanged(adapter.itemCount - 1) }
        viewModel.category.observe(this, ::applyCategory)
        viewModel.undoPoint.observe(this) { it?.let { point -> viewModel.showUndo(mListView, point.first, point.second) } }
        viewModel.cursorEvent.handle(this) { moveCursor(it) }
        viewModel.unlockVaultRequest.handle(this) { requestUnlock() }
        viewModel.failure.handle(this) { showToast(it) }
        isSetUp = true
        // A recreated unlock dialog closes itself (it has no callbacks), so a vault note that the
        // view model still holds back asks again.
        if (savedInstanceState != null && viewModel.unlockVaultRequest.eventValue != null) requestUnlock()

        if (savedInstanceState == null) {
            // Handled only on a first start, so a recreation does not add the shared images or
            // toggle a flag a second time.
            when (intent.action) {
                Intent.ACTION_SEND ->
                    IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)?.let { viewModel.addAttachment(it) }
                Intent.ACTION_SEND_MULTIPLE ->
                    IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)?.let { viewModel.addAttachments(it) }
                ACTION_ADD_LIST_ENTRY -> viewModel.toggleCheckable()
                ACTION_ADD_PINNED_ENTRY -> viewModel.togglePinToStatusBar()
                ACTION_ADD_REMINDER -> editReminder()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (isSetUp) viewModel.saveIfNotNewAndEmpty()
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_category -> CategoryPickerDialog.newInstance(viewModel.category.value!!) { viewModel.setCategory(it) }
                .show(supportFragmentManager, "category")
            R.id.menu_add_attachment -> pickImagesLauncher.launch("image/*")
            R.id.menu_checklist -> viewModel.toggleCheckable()
            R.id.menu_checked_to_bottom -> viewModel.toggleCheckedToBottom()
            R.id.menu_uncheck_all -> viewModel.uncheckAllSections()
            R.id.menu_delete_checked -> viewModel.removeAllCheckedSections()
            R.id.menu_sort -> viewModel.sortSectionsAlphabetically()
            R.id.menu_text_size -> TextSizePickerDialog.newInstance(viewModel.flags.value!!.textSize) { viewModel.setTextSize(it) }
                .show(supportFragmentManager, "text_size")
            R.id.menu_pin -> {
                viewModel.togglePinToStatusBar()
                // Permission is asked only when the toggle left the note pinned, not when it
                // unpinned it.
                if (viewModel.flags.value?.isPinned() == true) requestNotificationPermission()
            }
            R.id.menu_share -> sendSingleEntry(viewModel.entry)
            R.id.menu_revert -> viewModel.revert()
            R.id.menu_trash -> handOverToOverview(ACTION_DELETE_ENTRY)
            R.id.menu_archive -> handOverToOverview(ACTION_ARCHIVE_ENTRY)
            R.id.menu_restore -> handOverToOverview(ACTION_RESTORE_ENTRY)
            R.id.menu_move_to_vault -> handOverToOverview(ACTION_VAULT_ENTRY)
            R.id.menu_move_from_vault -> handOverToOverview(ACTION_UNVAULT_ENTRY)
            else -> return false
        }
        return true
    }

    private fun updateMenu() {
        // Until the flags are known, the menu stays as inflated.
        val flags = viewModel.flags.value ?: return
        val menu = mToolbar.menu
        val isChecklist = flags.isCheckList
        val inTrash = flags.isInTrash()
        val inArchive = flags.isInArchive()
        val inVault = flags.isInVault()
        menu.findItem(R.id.menu_checklist).isChecked = isChecklist
        menu.findItem(R.id.menu_checked_to_bottom).isVisible = isChecklist
        menu.findItem(R.id.menu_checked_to_bottom).isChecked = flags.isCheckedToBottom
        menu.findItem(R.id.menu_uncheck_all).isVisible = isChecklist
        menu.findItem(R.id.menu_delete_checked).isVisible = isChecklist
        menu.findItem(R.id.menu_sort).isVisible = isChecklist
        menu.findItem(R.id.menu_pin).isVisible = flags.isRemindersAllowed()
        menu.findItem(R.id.menu_pin).isChecked = flags.isPinned()
        menu.findItem(R.id.menu_trash).isVisible = !inTrash
        // Archive is offered only for notes that are in none of trash, archive or vault. Restore
        // is offered only for trashed or archived notes.
        menu.findItem(R.id.menu_archive).isVisible = !inTrash && !inArchive && !inVault
        menu.findItem(R.id.menu_restore).isVisible = inTrash || inArchive
        menu.findItem(R.id.menu_move_to_vault).isVisible = !inTrash && !inVault
        menu.findItem(R.id.menu_move_from_vault).isVisible = inVault
    }

    /**
     * Trash, archive, restore and the vault are the overview's business: the note is saved with the
     * edits made here and its id handed to the overview (KEY_ENTRIES) under one of the ACTION_*
     * actions once the save has finished; leaving saves no more, so the overview's change stays.
     */
    private fun handOverToOverview(action: String) {
        // With CLEAR_TOP and SINGLE_TOP, an overview already in the task receives the intent
        // through onNewIntent, and the activities above it close.
        val intent = Intent(this, OverviewActivity::class.java)
            .setAction(action)
            .putExtra(KEY_ENTRIES, arrayOf(viewModel.entry.id))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        isSetUp = false
        lifecycleScope.launch {
            // A null job leaves nothing to wait for. Otherwise the overview starts only after the
            // save job completes.
            viewModel.saveIfNotNewAndEmpty()?.join()
            startActivity(intent)
            finish()
        }
    }

    private fun editReminder() {
        showReminderDialog(viewModel.reminder.value ?: ReminderWrapper.NONE) { reminder ->
            viewModel.setReminder(reminder)
            // Exact-alarm permission is asked only for an active reminder that the system would
            // not yet schedule exactly.
            if (reminder.isActive() && !canScheduleExactAlarms) {
                requestAlarmPermission(alarmPermissionLauncher)
            }
            if (reminder.isActive()) requestNotificationPermission()
        }
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS exists from API 33 (TIRAMISU); earlier versions need no request.
        if (!hasPostNotificationsPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun openAttachment(position: Int) {
        // The viewer loads the note by this id from the repository and opens at the tapped
        // attachment's index.
        val intent = Intent(this, AttachmentViewerActivity::class.java)
            .putExtra(EXTRA_ENTRY_ID, viewModel.entry.id)
            .putExtra(EXTRA_INITIAL_POSITION, position)
        startActivity(intent)
    }

    /**
     * The background takes the category colour; rows are inflated with light text on dark
     * colours, so the list is rebuilt when the category changes between dark and light.
     */
    private fun applyCategory(category: Category) {
        mBackgroundView.setBackgroundColor(category.color)
        if (category.isDarkColor != isDarkCategory) {
            isDarkCategory = category.isDarkColor
            adapter.inflater = LayoutInflater.from(if (isDarkCategory) darkThemeContext else lightThemeContext)
            // Detaching and reattaching the adapter drops every holder, so all rows are inflated
            // anew with the new inflater. notifyDataSetChanged would reuse views of the old theme.
            mListView.adapter = null
            mListView.adapter = adapter
        }
    }


    private fun moveCursor(position: NoteViewModel.CursorPosition?) {
        pendingCursor = position
        applyPendingCursor()
    }

    /**
     * The cursor goes to its section once that section's row is laid out.
     */
    private fun applyPendingCursor() {
        val cursor = pendingCursor ?: return
        // indexOf matches by equals. The row is one further on because of the header, so section 0
        // is row 1.
        val index = adapter.sections.indexOf(cursor.section)
        if (index < 0) return
        // If the row is not laid out yet, the cursor stays pending for the next global layout.
        val holder = mListView.findViewHolderForAdapterPosition(index + 1) as? SectionHolder ?: return
        // A stale holder may still show another section, so the cursor keeps waiting rather than
        // focus the wrong text.
        if (holder.section != cursor.section) return
        pendingCursor = null
        val editText = holder.views.editText
        editText.requestFocus()
        // The column is clamped to the text: column 12 in a 5-character text lands at 5, and a
        // negative column at 0.
        editText.setSelection(cursor.column.coerceIn(0, editText.length()))
    }

    /**
     * A vault note while the vault is locked: the view model holds an empty placeholder, so once
     * the vault is unlocked the editor opens again with the note; it closes if the dialog is left
     * without unlocking.
     */
    private fun requestUnlock() {
        // The list is hidden so the placeholder note is not shown behind the dialog.
        mListView.visibility = View.INVISIBLE
        val dialog = UnlockDialog.newInstance(
            {
                // Restarting with the same intent builds a new view model, which can read the now
                // unlocked note.
                startActivity(intent)
                finish()
            },
            {
                // The dialog's second callback sends the overview EXTRA_RESET_VAULT and closes the
                // editor.
                startActivity(
                    Intent(this, OverviewActivity::class.java)
                        .putExtra(EXTRA_RESET_VAULT, true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
                finish()
            }
        )
        // Leaving the dialog with the vault still locked closes the editor. The exception is a
        // configuration change, when the dialog is recreated and the check in onCreate asks again.
        dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && !vaultManager.isVaultUnlocked && !isChangingConfigurations) finish()
        })
        dialog.show(supportFragmentManager, "unlock")
    }

    // -------------------------------------
    // -- The list: header, sections, footer
    // -------------------------------------

    private inner class SectionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {
        /**
         * The adapter's own copy: drags reorder it directly, and the view model sees the new order
         * only when the drop ends in onClearView.
         */
        var sections: MutableList<Entry.Section> = mutableListOf()
        lateinit var inflater: LayoutInflater

        init {
            // Stable ids let RecyclerView keep rows, and their text fields, across notifications;
            // see getItemId.
            setHasStableIds(true)
        }

        /**
         * Rows are matched by section id; a row is redrawn when its section is another object now
         * (re-initialised model) or was marked invalidated by the view model.
         */
        fun submit(newSections: List<Entry.Section>) {
            val old = sections
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = newSections.size
                override fun areItemsTheSame(o: Int, n: Int) = old[o].id == newSections[n].id
                override fun areContentsTheSame(o: Int, n: Int) = old[o] === newSections[n] && !newSections[n].invalidated
            })
            sections = newSections.toMutableList()
            // Reset only after calculateDiff has read the flags, so each invalidation redraws a
            // row once.
            newSections.forEach { it.invalidated = false }
            diff.dispatchUpdatesTo(object : ListUpdateCallback {
                // Diff positions count sections only. Each is shifted past the header, so an
                // insertion at index 0 becomes row 1.
                override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + 1, count)
                override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + 1, count)
                override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition + 1, toPosition + 1)
                override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position + 1, count)
            })
        }

        /**
         * Header and footer are always there, so an empty note still has two rows.
         */
        override fun getItemCount() = sections.size + 2

        override fun getItemViewType(position: Int) = when (position) {
            0 -> TYPE_HEADER
            itemCount - 1 -> TYPE_FOOTER
            else -> TYPE_SECTION
        }

        /**
         * A section's 32-bit hash is masked to its unsigned value, 0 to 4294967295, so it cannot
         * clash with the header's -1 or the footer's -2; a hash of -1 becomes 4294967295.
         */
        override fun getItemId(position: Int) = when (getItemViewType(position)) {
            TYPE_HEADER -> -1L
            TYPE_FOOTER -> -2L
            else -> sections[position - 1].id.hashCode().toLong() and 0xffffffffL
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            TYPE_HEADER -> HeaderHolder(ItemNoteHeaderBinding.inflate(inflater, parent, false))
            TYPE_FOOTER -> FooterHolder(ItemNoteFooterBinding.inflate(inflater, parent, false))
            else -> SectionHolder(ItemNoteSectionBinding.inflate(inflater, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is HeaderHolder -> holder.bind()
                is FooterHolder -> holder.bind()
                is SectionHolder -> holder.bind(sections[position - 1])
            }
        }

        /**
         * A recycled row stops feeding its text field and checkbox into the section it last
         * showed.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder as? SectionHolder)?.unbind()
        }

        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            // Only rows 1 to sections.size may be targets, which keeps header and footer in place.
            // With three sections, a move to row 0 or row 4 is refused.
            if (toPosition < 1 || toPosition > sections.size) return false
            // Converts rows to section indices. The list changes now; the view model changes only
            // in onClearView.
            Collections.swap(sections, fromPosition - 1, toPosition - 1)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onItemDismiss(position: Int) {
            // not possible, only drag
        }

        override fun onClearView() {
            // One update per drag, with a copy, so the view model does not share the adapter's
            // list.
            viewModel.updateSections(sections.toList())
        }
    }

    /**
     * Only checklist items are dragged, by their handle; rows are not swiped.
     */
    private inner class SectionTouchHelperCallback(adapter: ItemTouchHelperAdapter) : SimpleItemTouchHelperCallback(adapter) {
        /**
         * Drags start only from a touch on the handle in SectionHolder, not from a long press.
         */
        override fun isLongPressDragEnabled(): Boolean = false
        override fun isItemViewSwipeEnabled(): Boolean = false
        /**
         * Header and footer are not SectionHolders, so they get zero movement flags as well.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if ((viewHolder as? SectionHolder)?.section?.checkable == true) super.getMovementFlags(recyclerView, viewHolder) else 0
    }

    private inner class HeaderHolder(val views: ItemNoteHeaderBinding) : RecyclerView.ViewHolder(views.root) {
        fun bind() {
            // Unbinding first keeps a rebound header from holding two bindings to the title.
            viewModel.titleText.unbind(this@NoteActivity, views.title)
            viewModel.titleText.bind(this@NoteActivity, views.title)
            viewModel.flags.value?.let { UIUtils.applyTextSize(views.title, it.textSize) }
            showAttachments(viewModel.attachments.value.orEmpty())
        }

        /**
         * Up to three thumbnails; with more attachments the third place tells how many more there
         * are.
         */
        private fun showAttachments(names: List<String>) {
            val container = views.attachmentContainer
            container.removeAllViews()
            // With five names there are more than three, so two thumbnails show and a label counts
            // three more. With exactly three names, three thumbnails show and there is no label.
            val thumbnails = if (names.size > MAX_THUMBNAILS) MAX_THUMBNAILS - 1 else names.size
            for (i in 0 until thumbnails) {
                val thumbnail = LayoutAttachmentThumbnailBinding.inflate(adapter.inflater, container, true)
                attachmentManager.loadImage(attachmentManager.getAttachmentThumbnail(names[i]))
                    .placeholder(R.drawable.image_24)
                    .into(thumbnail.image)
                // Each listener captures its own i, so the tap opens the viewer at that
                // attachment.
                thumbnail.image onClick { openAttachment(i) }
            }
            if (names.size > MAX_THUMBNAILS) {
                val more = LayoutAttachmentsMoreBinding.inflate(adapter.inflater, container, true)
                more.root.text = getString(R.string.attachments_more_label, names.size - thumbnails)
                // Opens at the first attachment not shown as a thumbnail, index 2 whenever there
                // are more than three.
                more.root onClick { openAttachment(thumbnails) }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class SectionHolder(val views: ItemNoteSectionBinding) : RecyclerView.ViewHolder(views.root) {
        /**
         * Null until the first bind, so clicks and backspace before that do nothing.
         */
        var section: Entry.Section? = null
            private set
        private var boundText: BindableLiveString? = null
        private var boundChecked: BindableLiveBoolean? = null

        init {
            views.btRemove onClick { section?.let(viewModel::removeSection) }
            views.handle.onTouch {
                if (it.action == MotionEvent.ACTION_DOWN) {
                    // Dragging starts at touch down. Returning false leaves the event to the
                    // handle's other handling.
                    itemTouchHelper.startDrag(this)
                }
                false
            }
            // Backspace at the very start of the text calls joinSectionWithPrevious for this row's
            // section.
            views.editText.onBackspaceAtStart = { section?.let(viewModel::joinSectionWithPrevious) }
        }

        fun bind(section: Entry.Section) {
            // Holders are reused for other sections, so the old bindings must be dropped before
            // new ones attach.
            unbind()
            this.section = section
            boundText = viewModel.sectionText(section).also { it.bind(this@NoteActivity, views.editText) }

            val visibility = if (section.checkable) View.VISIBLE else View.GONE
            views.checkbox.visibility = visibility
            views.handle.visibility = visibility
            views.btRemove.visibility = visibility
            if (section.checkable) {
                boundChecked = viewModel.sectionCheckedState(section).also {
                    it.bind(this@NoteActivity, views.checkbox)
                    // Checked items are drawn at CHECKED_ALPHA, and a null state counts as
                    // unchecked.
                    it.observe(this@NoteActivity) { checked ->
                        views.editText.alpha = if (checked == true) CHECKED_ALPHA else 1f
                    }
                }
            } else {
                // A reused holder may have shown a checked item, so plain sections reset the box
                // and the alpha.
                views.checkbox.isChecked = false
                views.editText.alpha = 1f
            }
            viewModel.flags.value?.let { UIUtils.applyTextSize(views.editText, it.textSize) }
        }

        fun unbind() {
            boundText?.unbind(this@NoteActivity, views.editText)
            boundChecked?.unbind(this@NoteActivity, views.checkbox)
            boundText = null
            boundChecked = null
        }
    }

    private inner class FooterHolder(val views: ItemNoteFooterBinding) : RecyclerView.ViewHolder(views.root) {
        init {
            views.btSetReminder onClick { editReminder() }
            views.btReminder onClick { editReminder() }
            views.btRemoveReminder onClick { viewModel.removeReminder() }
        }

        fun bind() {
            val reminder = viewModel.reminder.value ?: ReminderWrapper.NONE
            // Shown while flags are unknown (null) or reminders are allowed; hidden only when the
            // flags say no.
            views.reminderWrapper.visibility = if (viewModel.flags.value?.isRemindersAllowed() != false) View.VISIBLE else View.GONE
            // Either the reminder with its remove button or the set button is visible, never both.
            views.reminderContainer.visibility = if (reminder.isActive()) View.VISIBLE else View.GONE
            views.btSetReminder.visibility = if (reminder.isActive()) View.GONE else View.VISIBLE
            views.btReminder.text = dateUtil.createReminderLabel(reminder.remindMillis)
            // A missing modification time is passed as 0.
            views.modifiedAt.text = dateUtil.createEditedAtLabel(viewModel.lastModified.value ?: 0L)
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_SECTION = 1
        private const val TYPE_FOOTER = 2
        /**
         * Three places in the header; see showAttachments.
         */
        private const val MAX_THUMBNAILS = 3
    }
}

/** Offers to undo the change that token saved; once the snackbar is gone without undo, the undo point is dropped. */
internal fun NoteViewModel.showUndo(anchor: View, message: String, token: UndoToken) {
    Snackbar.make(anchor, message, Snackbar.LENGTH_LONG)
        .setAction(R.string.general_undo_action) { undo(token) }
        .addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                // A tap on Undo has already undone the change. Otherwise the point is cleared only
                // if it is still this token, so a newer undo point from a later change survives
                // this snackbar.
                if (event != DISMISS_EVENT_ACTION && undoPoint.value?.second === token) {
                    clearUndoPoint()
                }
            }
        })
        .show()
}
