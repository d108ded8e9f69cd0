/*
 * Supplies the rows of a home-screen list widget of notes. The service gets its dependencies
 * injected in onCreate, then hands each widget request a factory built from that request's intent.
 * The factory's init turns intent extras into a fixed entries filter and a compact flag. Its
 * onCreate and onDataSetChanged load the entries synchronously. getViewAt then builds one
 * RemoteViews row per entry from the category color, title, body text or checklist sections,
 * reminder footer and first attachment thumbnail, and tags it with a fill-in intent carrying the
 * entry id.
 */
package panama.android.notes.widgets

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.squareup.picasso.Picasso

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.runBlocking

import panama.android.notes.App
import panama.android.notes.R
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntriesFilter
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryRepository
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.model.NavigationItem
import panama.android.notes.support.AttachmentManager
import panama.android.notes.support.DateUtils

import timber.log.Timber

class ListWidgetService : RemoteViewsService() {
    @Inject lateinit var dateUtils: DateUtils
    @Inject lateinit var categoryRepository: CategoryRepository
    @Inject lateinit var attachmentManager: AttachmentManager
    @Inject lateinit var entryRepository: EntryRepository
    
    override fun onCreate() {
        super.onCreate()
        // Injection must run before any factory touches the repositories; the inner factory reads
        // these fields from this outer service instance.
        App.appComponent.inject(this)
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // A new factory is made for each call, so each one keeps its own filter and entry list
        // derived from that intent.
        return NotesListRemoteViewsFactory(this, intent)
    }

    inner class NotesListRemoteViewsFactory(private val context: Context, intent: Intent) : RemoteViewsFactory {
        private val entriesFilter: EntriesFilter
        private val displayCompact: Boolean
        /**
         * Assigned in onCreate; calling getCount or getViewAt before that throws because the
         * lateinit is still uninitialized.
         */
        lateinit var entries: List<Entry>
        
        override fun onCreate() {
            // runBlocking holds the calling thread until the repository returns, since the factory
            // callbacks must have the data ready when they return.
            runBlocking { entries = entryRepository.get(entriesFilter) }
        }

        override fun onDataSetChanged() {
            // Reloads with the same filter built in init; the filter never changes for the
            // lifetime of this factory.
            runBlocking { entries = entryRepository.get(entriesFilter) }
        }
        
        override fun onDestroy() {}

        override fun getCount(): Int {
            return entries.size
        }

        override fun getViewAt(position: Int): RemoteViews? {
            val rv = RemoteViews(context.packageName, R.layout.item_listwidget)

            // If a position is past the current list, the bare layout is returned instead of
            // throwing.
            if (position >= entries.size) return rv
            val entry: Entry = entries[position]
            val category = categoryRepository.getCategoryOrDefault(entry.categoryNum)
            // The theme follows the category's darkness, so text and icons are picked to contrast
            // with the category background set below.
            val theme: WidgetTheme = if (category.isDarkColor) darkTheme else lightTheme

            // image
            initOverviewAttachments(entry, rv, R.id.image)

            // background color
            rv.setInt(R.id.background, "setBackgroundColor", category.color)

            // title
            if (TextUtils.isEmpty(entry.title)) {
                rv.setViewVisibility(R.id.title, View.GONE)
            } else {
                rv.setViewVisibility(R.id.title, View.VISIBLE)
                rv.setTextViewText(R.id.title, entry.title)
                rv.setViewVisibility(
                    R.id.title,
                    if (TextUtils.isEmpty(entry.title)) View.GONE else View.VISIBLE
                )
                rv.setTextViewTextSize(R.id.title, entry.textSize)
                rv.setTextColor(R.id.title, theme.textColorEnabled)
            }

            // text (checklist entry)
            when {
                // Checklist entries show section rows instead of the text view, and plain entries
                // the reverse; each branch sets both views.
                entry.isFlagSet(FlagsWrapper.FLAG_CHECKLIST) -> {
                    rv.setViewVisibility(R.id.text, View.GONE)
                    rv.setViewVisibility(R.id.sectionlist, View.VISIBLE)
                    initChecklistItemFields(entry, rv, theme)
                }
                else -> {
                    rv.setViewVisibility(R.id.text, View.VISIBLE)
                    // Compact mode limits body text to one line, otherwise three.
                    rv.setInt(R.id.text, "setMaxLines", if (displayCompact) 1 else 3)
                    rv.setViewVisibility(R.id.sectionlist, View.GONE)
                    initNormalItemFields(entry, rv, theme)
                }
            }

            // footer
            if (entry.remindMillis > 0) {
                // The footer appears only when remindMillis is positive; zero or a negative value
                // hides it.
                rv.setViewVisibility(R.id.footer, View.VISIBLE)
                val dateText = dateUtils.createReminderLabel(entry.remindMillis)
                rv.setTextViewText(R.id.footer, dateText)

                val alertDrawable = theme.alertDrawable
                // A value of 0 leaves the end drawable slot empty, so only repeating reminders get
                // the repeat icon.
                val repeatDrawable = if (entry.remindRepeatMode != DateUtils.REPEAT_MODE_NOT) theme.repeatDrawable else 0

                rv.setTextViewCompoundDrawablesRelative(
                    R.id.footer,
                    alertDrawable,
                    0,
                    repeatDrawable,
                    0
                )

                var paintFlags = Paint.ANTI_ALIAS_FLAG
                // setPaintFlags replaces all flags, so anti-aliasing is kept in both cases and
                // only a reminder that is off gets struck through.
                if (!entry.isReminderOn) paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                rv.setInt(R.id.footer, "setPaintFlags", paintFlags)
                rv.setTextColor(R.id.footer, theme.textColorEnabled)
            } else {
                rv.setViewVisibility(R.id.footer, View.GONE)
            }

            // fill-in intent carrying the entry id for clicks on the item
            val extras = Bundle()
            extras.putString(ListWidgetProvider.EXTRA_ITEM, entry.id)
            val fillInIntent = Intent()
            fillInIntent.putExtras(extras)
            // The fill-in intent's extras are merged into the click template set on the
            // collection, which lets a click identify this entry.
            rv.setOnClickFillInIntent(R.id.list_item, fillInIntent)
            return rv
        }

        override fun getLoadingView(): RemoteViews? {
            // Returning null lets the host use its default loading view.
            return null
        }

        override fun getViewTypeCount(): Int {
            // Every row uses the single item_listwidget layout.
            return 1
        }

        override fun getItemId(position: Int): Long {
            // The id is the hash of the entry's id string, so two entries can collide; a position
            // out of range yields 0.
            return entries.getOrNull(position)?.id?.hashCode()?.toLong() ?: 0L
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        private fun initNormalItemFields(entry: Entry, rv: RemoteViews, theme: WidgetTheme) {
            val text = entry.plainText
            // Body text shows only when it is non-empty and either the widget is not compact or
            // the entry has no title; e.g. a compact entry titled "Shopping" shows only its title.
            if (!TextUtils.isEmpty(text) && (!displayCompact || TextUtils.isEmpty(entry.title))) {
                rv.setViewVisibility(R.id.text, View.VISIBLE)
                rv.setTextViewText(R.id.text, text)
                rv.setTextViewTextSize(R.id.text, entry.textSize)
                rv.setTextColor(R.id.text, theme.textColorEnabled)
            } else {
                rv.setViewVisibility(R.id.text, View.GONE)
            }
        }

        private fun initChecklistItemFields(entry: Entry, rv: RemoteViews, theme: WidgetTheme) {
            // Same rule as for plain text (&& binds tighter than ||): hidden when there are no
            // sections, or in compact mode when a title exists.
            if (entry.sections.size == 0 || displayCompact && !TextUtils.isEmpty(entry.title)) {
                rv.setViewVisibility(R.id.sectionlist, View.GONE)
                return
            }
            rv.setViewVisibility(R.id.sectionlist, View.VISIBLE)
            // Clears any rows already in the container before adding new ones.
            rv.removeAllViews(R.id.sectionlist)
            val maxSections = if (displayCompact) 1 else 3
            var idx = 0
            for (section in entry.sections) {
                rv.addView(R.id.sectionlist, createChecklistRow(entry, section, theme))
                // With 5 sections in normal mode, idx reaches 3 after the third row and the loop
                // stops; in compact mode it stops after one.
                if (++idx == maxSections) break
            }
            // Only normal mode adds the extra "..." row for more than 3 sections; it is unchecked,
            // so it gets enabled color and no strike-through, and its checkbox icon is then
            // swapped for the transparent square.
            if (!displayCompact && entry.sections.size > maxSections) {
                val section = Entry.Section()
                section.text = "..."
                section.checkable = true
                section.checked = false
                val item = createChecklistRow(entry, section, theme)
                item.setTextViewCompoundDrawablesRelative(
                    R.id.text,
                    R.drawable.ic_square_transparent_16dp,
                    0, 0, 0
                )
                rv.addView(R.id.sectionlist, item)
            }
        }

        private fun createChecklistRow(entry: Entry, section: Entry.Section, theme: WidgetTheme): RemoteViews {
            val item = RemoteViews(context.packageName, R.layout.item_listwidget_section)
            // A checked section gets the checked icon, strike-through and the disabled text color;
            // unchecked gets the opposite.
            val icon = if (section.checked) theme.checkboxCheckedDrawableSmall else theme.checkboxUncheckedDrawableSmall
            item.setInt(
                R.id.text,
                "setPaintFlags",
                Paint.ANTI_ALIAS_FLAG or if (section.checked) Paint.STRIKE_THRU_TEXT_FLAG else 0
            )
            item.setTextViewText(R.id.text, section.text)
            item.setTextViewTextSize(R.id.text, entry.textSize)
            item.setTextViewCompoundDrawablesRelative(R.id.text, icon, 0, 0, 0)
            item.setTextColor(
                R.id.text,
                if (section.checked) theme.textColorDisabled else theme.textColorEnabled)
            return item
        }

        init {
            // Without the extra, the widget shows all notes.
            val categoryNum = intent.getIntExtra(ListWidgetProvider.EXTRA_CATEGORYNUM, NavigationItem.NUM_ALL_NOTES)
            val filterBuilder = EntriesFilter.Builder()
            filterBuilder.setState(EntriesFilter.STATE_NORMAL)
            filterBuilder.setCategoryNum(categoryNum)
            // category -2 means: all categories, reminders only
            if (categoryNum == NavigationItem.NUM_REMINDERS) {
                // The reminders view widens the category to all notes and lets setRemindersOnly do
                // the narrowing.
                filterBuilder.setCategoryNum(NavigationItem.NUM_ALL_NOTES)
                filterBuilder.setRemindersOnly(true)
            }

            // Missing extras fall back to manual sort order and no grouping by category.
            filterBuilder.setSortOrder(intent.getIntExtra(ListWidgetProvider.EXTRA_SORTORDER, EntriesFilter.SORT_ORDER_MANUAL))
            filterBuilder.setGroupByCategory(
                intent.getBooleanExtra(ListWidgetProvider.EXTRA_GROUP_BY_CATEGORY, false)
            )
            entriesFilter = filterBuilder.build()
            // Compact display is off unless the intent asks for it.
            displayCompact = intent.getBooleanExtra(ListWidgetProvider.EXTRA_DISPLAY_COMPACT, false)
        }
    }

    /**
     * Only the first attachment is shown. Picasso's get() loads the thumbnail on the calling
     * thread. On IOException the error is logged and the image view is still made visible, just
     * without a bitmap.
     */
    private fun initOverviewAttachments(entry: Entry, rv: RemoteViews, imageViewId: Int) {
        if (entry.hasAttachments()) {
            val firstAttachment = entry.attachments[0]
            val imageUri = attachmentManager.getAttachmentThumbnail(firstAttachment)
            try {
                val bitmap = Picasso.get().load(imageUri!!).placeholder(R.drawable.image_24).noFade().get()
                rv.setImageViewBitmap(imageViewId, bitmap)
            } catch (e: IOException) {
                Timber.e(e)
            }
            rv.setViewVisibility(imageViewId, View.VISIBLE)
        } else {
            rv.setViewVisibility(imageViewId, View.GONE)
        }
    }
}
