/*
 * Base RecyclerView adapter that shows Entry objects as overview cards, diffing list updates with
 * the file-private DIFF_CALLBACK. Each card's view type comes from whether its category is dark.
 * onBindViewHolder looks up the category, clears the entry's isInvalidated mark and hands entry,
 * category and the compact-display preference to ViewHolder.bind. Bind then fills either a
 * plain-text preview or up to three checklist rows. Holders read the injected helpers through
 * their adapter, so injection must be done before the first bind.
 */
package panama.android.notes

import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import javax.inject.Inject

import panama.android.notes.customviews.EllipsizingLinkTextView
import panama.android.notes.databinding.ItemOverviewBinding
import panama.android.notes.databinding.ItemOverviewChecklistRowBinding
import panama.android.notes.model.Category
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.support.AttachmentManager
import panama.android.notes.support.DateUtils
import panama.android.notes.support.Prefs
import panama.android.notes.support.UIUtils

/**
 * VH must extend ViewHolder so that onBindViewHolder can call bind on any holder type a subclass
 * supplies.
 */
abstract class AbstractEntryListAdapter<VH : AbstractEntryListAdapter.ViewHolder> :
    ListAdapter<Entry, VH>(DIFF_CALLBACK) {

    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before injection,
     * and ViewHolder reaches them through its adapter property.
     */
    @Inject
    lateinit var dateUtil: DateUtils

    @Inject
    lateinit var attachmentManager: AttachmentManager

    @Inject
    lateinit var prefs: Prefs

    @Inject
    lateinit var categoryRepository: CategoryRepository

    init {
        // Stable ids rely on getItemId, so that method must return the same value for an entry
        // across list updates.
        setHasStableIds(true)
    }

    /**
     * For example, an entry whose category reports isDarkColor gets TYPE_DARK_STYLE (2); any other
     * entry gets TYPE_LIGHT_STYLE (1).
     */
    override fun getItemViewType(position: Int): Int {
        val entry = getItem(position)
        val category = categoryRepository.getCategoryOrDefault(entry.categoryNum)
        return if (category.isDarkColor) TYPE_DARK_STYLE else TYPE_LIGHT_STYLE
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            val entry = getItem(position)
            // Clearing the mark here means the forced mismatch in areContentsTheSame applies only
            // until the entry has been bound once.
            entry.isInvalidated = false
            val category = categoryRepository.getCategoryOrDefault(entry.categoryNum)
            holder.bind(entry, category, prefs.isDisplayOverviewCompact)
        }
    }

    /**
     * Linear scan using Entry equality that returns the first match, or NO_POSITION when the list
     * is empty or has no match.
     */
    fun getPosition(entry: Entry): Int {
        for (i in 0..<itemCount) {
            if (getItem(i) == entry) {
                return i
            }
        }
        return RecyclerView.NO_POSITION
    }

    override fun getItemId(position: Int): Long {
        // The id's hashCode becomes the stable id, so entries with equal ids share one item id.
        return getItem(position)?.id?.hashCode()?.toLong() ?: RecyclerView.NO_ID
    }

    open class ViewHolder(itemView: View, val inflater: LayoutInflater) :
        RecyclerView.ViewHolder(itemView) {
        val views: ItemOverviewBinding

        init {
            views = ItemOverviewBinding.bind(itemView)
        }

        /**
         * Unchecked cast of bindingAdapter; it is only valid while the holder is attached to an
         * AbstractEntryListAdapter.
         */
        @Suppress("UNCHECKED_CAST")
        val adapter: AbstractEntryListAdapter<ViewHolder>
            get() = bindingAdapter!! as AbstractEntryListAdapter<ViewHolder>

        /**
         * Entries in the trash are drawn disabled, and the checklist flag picks the section list
         * or the text view, hiding the other.
         */
        fun bind(entry: Entry, category: Category, compact: Boolean) {
            bindCommonFields(entry, category, !entry.isInTrash)
            if (entry.isFlagSet(FlagsWrapper.FLAG_CHECKLIST)) {
                views.text.visibility = View.GONE
                views.sectionlist.visibility = View.VISIBLE
                bindChecklistItemFields(entry, !entry.isInTrash, compact)
            } else {
                views.text.visibility = View.VISIBLE
                views.sectionlist.visibility = View.GONE
                bindNormalItemFields(entry, !entry.isInTrash, compact)
            }
        }

        private fun bindCommonFields(entry: Entry, category: Category, enabled: Boolean) {
            views.note.setBackgroundColor(category.color)

            UIUtils.initOverviewAttachments(adapter.attachmentManager, entry, views.image)

            // A null or empty title hides the title view entirely.
            if (TextUtils.isEmpty(entry.title)) {
                views.title.visibility = View.GONE
            } else {
                views.title.visibility = View.VISIBLE
                views.title.setText(entry.title)
                views.title.isEnabled = enabled
                UIUtils.applyTextSize(views.title, entry.textSize)
            }

            // The footer is shown only for a positive reminder time. A repeat icon goes at the end
            // edge unless the repeat mode is REPEAT_MODE_NOT.
            if (entry.remindMillis > 0) {
                views.footer.visibility = View.VISIBLE
                views.footer.text = adapter.dateUtil.createReminderLabel(entry.remindMillis)
                views.footer.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_alert_12dp,
                    0,
                    if (entry.remindRepeatMode != DateUtils.REPEAT_MODE_NOT) R.drawable.ic_autorenew_12dp else 0,
                    0
                )
                // Both branches set the strike-through flag explicitly because recycled views keep
                // flags from their previous entry; a reminder that is off is struck through.
                if (entry.isReminderOn) {
                    views.footer.setPaintFlags(views.footer.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv())
                } else {
                    views.footer.setPaintFlags(views.footer.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
                }
            } else {
                views.footer.visibility = View.GONE
            }
        }

        private fun bindNormalItemFields(entry: Entry, enabled: Boolean, compact: Boolean) {
            val text = entry.plainText
            // Example: in compact mode an entry titled "Shop" with text "milk" shows no text, and
            // an untitled one shows one line; the full mode shows up to three lines.
            if (TextUtils.isEmpty(text) || compact && !TextUtils.isEmpty(entry.title)) {
                views.text.visibility = View.GONE
            } else {
                views.text.visibility = View.VISIBLE
                views.text.maxLines = if (compact) 1 else 3
                views.text.autoLinkMask =
                    UIUtils.buildAutoLinkMask(views.text.context, entry.isInTrash)
                views.text.setText(text, TextView.BufferType.SPANNABLE)
                // setText with an autolink mask can install a link movement method, so it is
                // cleared after setText, not before.
                views.text.setMovementMethod(null)
                views.text.isEnabled = enabled
                UIUtils.applyTextSize(views.text, entry.textSize)
            }
        }

        private fun bindChecklistItemFields(entry: Entry, enabled: Boolean, compact: Boolean) {
            // Recycled holders still contain rows from the last bound entry, so they are removed
            // before new rows are added.
            views.sectionlist.removeAllViews()

            if (compact && !TextUtils.isEmpty(entry.title)) {
                return
            }

            // Example: five sections give three rows plus a "..." row in full mode, and one row
            // with no "..." in compact mode; two sections give two rows and no "...".
            val countToDisplay = (if (compact) 1 else 3).coerceAtMost(entry.sections.size)
            for (section in entry.sections.subList(0, countToDisplay)) {
                val binding =
                    ItemOverviewChecklistRowBinding.inflate(inflater, views.sectionlist, true)
                bindSection(binding.root, entry, section, enabled)
            }

            if (!compact && entry.sections.size > countToDisplay) {
                val binding =
                    ItemOverviewChecklistRowBinding.inflate(inflater, views.sectionlist, true)
                val section = Entry.Section()
                section.text = "..."
                section.checkable = true
                section.checked = false
                bindSection(binding.root, entry, section, enabled)
                // A transparent square replaces the checkbox icon so the "..." row lines up with
                // real rows without showing a box.
                binding.root.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_square_transparent_16dp, 0, 0, 0)
            }
            // A checklist with no sections hides the list that bind had just made visible.
            views.sectionlist.visibility =
                if (entry.sections.isNotEmpty()) View.VISIBLE else View.GONE
        }

        private fun bindSection(
            textView: EllipsizingLinkTextView,
            entry: Entry,
            section: Entry.Section,
            enabled: Boolean
        ) {
            // The mask is built from the text view's context, which belongs to the same card.
            textView.autoLinkMask = UIUtils.buildAutoLinkMask(views.text.context, entry.isInTrash)
            textView.setText(section.text, TextView.BufferType.SPANNABLE)
            textView.movementMethod = null
            val res: Int
            if (section.checked) {
                textView.setPaintFlags(textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
                res = R.drawable.ic_check_box_16dp
            } else {
                textView.setPaintFlags(textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv())
                res = R.drawable.ic_check_box_outline_blank_16dp
            }
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0)
            UIUtils.applyTextSize(textView, entry.textSize)
            // Checked sections are drawn disabled as well as struck through, even on entries
            // outside the trash.
            textView.setEnabled(enabled && !section.checked)
        }
    }

    companion object {
        const val TYPE_LIGHT_STYLE: Int = 1
        const val TYPE_DARK_STYLE: Int = 2
    }
}

/**
 * The adapter's constructor passes this callback to ListAdapter so that background diffing can
 * match entries by id and skip rebinding unchanged ones.
 */
private val DIFF_CALLBACK: DiffUtil.ItemCallback<Entry> =
    object : DiffUtil.ItemCallback<Entry>() {
        override fun areItemsTheSame(oldItem: Entry, newItem: Entry): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Entry, newItem: Entry): Boolean {
            // A set isInvalidated forces a rebind even when every compared field matches.
            if (newItem.isInvalidated) {
                return false
            }
            // The section counts are compared here so the loop below can index both lists at the
            // same positions without going out of range.
            if (oldItem.categoryNum != newItem.categoryNum ||
                oldItem.remindBaseMillis != newItem.remindBaseMillis ||
                oldItem.remindMillis != newItem.remindMillis ||
                oldItem.remindRepeatMode != newItem.remindRepeatMode ||
                oldItem.title != newItem.title ||
                oldItem.flags != newItem.flags ||
                oldItem.attachments != newItem.attachments ||
                oldItem.sections.size != newItem.sections.size
            ) {
                return false
            }
            for (i in 0..<oldItem.sections.size) {
                val oldSection = oldItem.sections[i]
                val newSection = newItem.sections[i]
                if (!areContentsTheSame(oldSection, newSection)) {
                    return false
                }
            }
            return true
        }

        // Sections match only when text, checkable and checked are all equal.
        private fun areContentsTheSame(
            oldSection: Entry.Section,
            newSection: Entry.Section
        ): Boolean {
            return (oldSection.text == newSection.text
                    && oldSection.checkable == newSection.checkable
                    && oldSection.checked == newSection.checked)
        }
    }
