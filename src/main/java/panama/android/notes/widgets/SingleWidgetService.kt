/*
 * Renders one note as a scrollable collection widget, whose factory turns the entry into rows: an
 * optional header with attachment thumbnails and title, one row per section, and an optional
 * footer with the reminder. The service gets its repositories and helpers injected in onCreate.
 * The factory reloads the entry and recomputes row counts and theme in onDataSetChanged. getViewAt
 * then uses those counts to map each position to the header, a section or the footer. Every row
 * shares one layout and hides the parts it does not use.
 */
package panama.android.notes.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import androidx.core.os.bundleOf

import com.squareup.picasso.Picasso

import java.io.IOException

import javax.inject.Inject

import kotlin.math.min

import kotlinx.coroutines.runBlocking

import panama.android.notes.App
import panama.android.notes.R
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryRepository
import panama.android.notes.support.AttachmentManager
import panama.android.notes.support.DateUtils

import timber.log.Timber

class SingleWidgetService : RemoteViewsService() {
	@Inject
	lateinit var attachmentManager: AttachmentManager
	
	@Inject
	lateinit var categoryRepository: CategoryRepository
	
	@Inject
	lateinit var dateUtils: DateUtils
	
	@Inject
	lateinit var entryRepository: EntryRepository
	
	override fun onCreate() {
		super.onCreate()
		// Injection has to happen here because the factory reads these lateinit fields, which
		// would throw if they were still unset.
		App.appComponent.inject(this)
	}
	
	override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
			SectionsListRemoteViewsFactory(this, intent)
	
	/**
	 * The attachment strip is shown only for entries with attachments. Otherwise the container is
	 * collapsed, so the header holds just the title.
	 */
	fun initAttachments(rv: RemoteViews, entry: Entry) {
		if (entry.hasAttachments()) {
			val bitmap = createAttachmentBitmap(entry)
			rv.setViewVisibility(R.id.attachment_container, View.VISIBLE)
			rv.setImageViewBitmap(R.id.attachment_container, bitmap)
		} else {
			rv.setViewVisibility(R.id.attachment_container, View.GONE)
		}
	}
	
	// draws up to three thumbnails side by side into one 600px wide bitmap
	private fun createAttachmentBitmap(entry: Entry): Bitmap {
		// With 2 attachments this gives 2 columns of 300x300; 5 attachments are capped at 3
		// columns of 200x200. At least one attachment is needed, since nCols divides 600.
		val nCols = min(3, entry.attachments.size)
		val colWidth = 600 / nCols
		val height = if (nCols < 3) 300 else 200
		
		val bitmap = Bitmap.createBitmap(600, height, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		
		for (i in 0..<nCols) {
			val thumbnailFile = attachmentManager.getAttachmentThumbnail(entry.attachments[i])
			if (thumbnailFile != null) {
				// get() loads synchronously on this thread. A thumbnail that fails to load is
				// logged, and its column stays transparent.
				try {
					val thumbnail = Picasso.get()
							.load(thumbnailFile)
							.placeholder(R.drawable.image_24)
							.centerCrop()
							.resize(colWidth, height)
							.noFade()
							.get()
					canvas.drawBitmap(thumbnail, (i * colWidth).toFloat(), 0f, null)
					// The pixels are already copied into the strip, so the thumbnail can be
					// released at once.
					thumbnail.recycle()
				} catch (e: IOException) {
					Timber.e(e)
				}
			}
		}
		
		return bitmap
	}
	
	inner class SectionsListRemoteViewsFactory(private val context: Context, intent: Intent) : RemoteViewsFactory {
		/**
		 * Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
		 */
		private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
		val entryId: String? = intent.getStringExtra(SingleWidgetProvider.EXTRA_ENTRY)
		private var entry: Entry? = null
		private var theme: WidgetTheme = lightTheme
		private var prefixItemCount = 0
		private var postfixItemCount = 0
		
		override fun onCreate() {
			onDataSetChanged()
			Timber.d("entry = $entry")
		}
		
		/**
		 * Counts and theme are reset first, so an entry that no longer exists yields zero rows in
		 * the light theme rather than stale values.
		 */
		override fun onDataSetChanged() {
			prefixItemCount = 0
			postfixItemCount = 0
			theme = lightTheme
			
			// Blocks the calling thread until the repository returns.
			entry = runBlocking {
				entryRepository.get(entryId)
			}
			entry?.let {
				// header row for attachments/title, footer row for the reminder
				prefixItemCount = if (it.hasAttachments() || it.title.isNotEmpty()) 1 else 0
				postfixItemCount = if (it.remindMillis > 0) 1 else 0
				// A dark category color switches to the dark theme so that text and icons contrast
				// with it.
				theme = if (categoryRepository.getCategoryOrDefault(it.categoryNum).isDarkColor)
					darkTheme else lightTheme
			}
		}
		
		override fun onDestroy() {}
		override fun getCount(): Int =
				entry?.let { it.sections.size + prefixItemCount + postfixItemCount } ?: 0
		
		/**
		 * A note with a title, three sections and a reminder gives a count of 5. Position 0 is the
		 * header, 1 to 3 map to sections 0 to 2, and 4 is the footer.
		 */
		override fun getViewAt(position: Int): RemoteViews {
			val result = RemoteViews(context.packageName, R.layout.item_singlewidget_section)
			
			val intent = Intent()
			intent.putExtras(bundleOf(AppWidgetManager.EXTRA_APPWIDGET_ID to appWidgetId, SingleWidgetProvider.EXTRA_ENTRY to entryId))
			// Copying the extras into the data URI makes intents with different extras compare
			// unequal, since intent equality ignores extras.
			intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
			
			result.setOnClickFillInIntent(R.id.item, intent)
			
			// All optional parts start hidden, and each init method reveals only its own.
			result.setViewVisibility(R.id.attachment_container, View.GONE)
			result.setViewVisibility(R.id.title, View.GONE)
			result.setViewVisibility(R.id.footer, View.GONE)
			result.setViewVisibility(R.id.section, View.GONE)
			
			entry?.let {
				if (position < prefixItemCount) {
					initHeaderView(result, it)
				} else if (position < prefixItemCount + it.sections.size) {
					initSectionView(result, it, position - prefixItemCount)
				} else {
					initFooterView(result, it)
				}
			}
			
			return result
		}
		
		private fun initHeaderView(rv: RemoteViews, entry: Entry) {
			initAttachments(rv, entry)
			if (entry.title.isNotEmpty()) {
				rv.setViewVisibility(R.id.title, View.VISIBLE)
				rv.setTextViewText(R.id.title, entry.title)
				rv.setTextViewTextSize(R.id.title, entry.textSize)
				rv.setTextColor(R.id.title, theme.textColorEnabled)
			} else {
				rv.setViewVisibility(R.id.title, View.GONE)
			}
		}
		
		private fun initSectionView(rv: RemoteViews, entry: Entry, sectionNum: Int) {
			rv.setViewVisibility(R.id.section, View.VISIBLE)
			val section = entry.sections[sectionNum]
			rv.setTextViewText(R.id.text, section.text)
			// Checked items get the checked box, strike-through text and the disabled color.
			if (section.checkable) {
				rv.setViewVisibility(R.id.cb, View.VISIBLE)
				val cbDrawable = if (section.checked) theme.checkboxCheckedDrawableLarge else theme.checkboxUncheckedDrawableLarge
				val flags = if (section.checked) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG else Paint.ANTI_ALIAS_FLAG
				rv.setImageViewResource(R.id.cb, cbDrawable)
				rv.setInt(R.id.text, "setPaintFlags", flags)
			} else {
				rv.setViewVisibility(R.id.cb, View.GONE)
			}
			rv.setTextViewTextSize(R.id.text, entry.textSize)
			rv.setTextColor(R.id.text, if (section.checked) theme.textColorDisabled else theme.textColorEnabled)
			
			val clickIntentExtras = Bundle()
			clickIntentExtras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
			clickIntentExtras.putString(SingleWidgetProvider.EXTRA_ENTRY, entry.id)
			clickIntentExtras.putInt(SingleWidgetProvider.EXTRA_SECTION, sectionNum)
			
			val clickIntent = Intent()
			clickIntent.putExtras(clickIntentExtras)
			clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
			
			// The fill-in intent on the checkbox carries the section index, so a click identifies
			// which section was tapped.
			rv.setOnClickFillInIntent(R.id.cb, clickIntent)
		}
		
		private fun initFooterView(rv: RemoteViews, entry: Entry) {
			rv.setViewVisibility(R.id.footer, View.VISIBLE)
			rv.setTextViewText(R.id.footer, dateUtils.createReminderLabel(entry.remindMillis))
			// The alert icon always sits at the start. The repeat icon is added at the end only
			// when the reminder repeats.
			rv.setTextViewCompoundDrawablesRelative(R.id.footer,
					theme.alertDrawable,
					0,
					if (entry.remindRepeatMode != DateUtils.REPEAT_MODE_NOT) theme.repeatDrawable else 0,
					0)
			// A switched-off reminder is drawn struck through.
			rv.setInt(R.id.footer, "setPaintFlags",
					Paint.ANTI_ALIAS_FLAG or if (entry.isReminderOn) 0 else Paint.STRIKE_THRU_TEXT_FLAG)
			rv.setTextColor(R.id.footer, theme.textColorEnabled)
		}
		
		override fun getLoadingView(): RemoteViews? = null
		override fun getViewTypeCount(): Int = 1
		/**
		 * Ids are positions, so they stay stable only while the entry's row layout is unchanged.
		 */
		override fun getItemId(position: Int): Long = position.toLong()
		override fun hasStableIds(): Boolean = true
	}
}
