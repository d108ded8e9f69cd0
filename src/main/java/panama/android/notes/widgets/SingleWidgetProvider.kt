/*
 * Shows one note's sections as a list in a home-screen widget and handles taps on it. onUpdate
 * looks up the entry id stored for each widget and redraws it. onDeleted removes those stored ids.
 * Toggle broadcasts from the list either open the note, when no section index is sent, or flip
 * that section's checked state, save the entry and redraw. updateAppWidget shows a hint when the
 * note is gone, in the trash, in the vault or archived. Otherwise it binds the list to
 * SingleWidgetService and sets the click intents. Repository calls block the broadcast thread
 * through runBlocking.
 */
package panama.android.notes.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import panama.android.notes.BaseNotesActivity
import panama.android.notes.App
import panama.android.notes.NoteActivity
import panama.android.notes.R
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryRepository
import panama.android.notes.model.FlagsWrapper
import panama.android.notes.support.SectionUtils
import timber.log.Timber

class SingleWidgetProvider : AppWidgetProvider() {

    @Inject
    lateinit var configurationRepository: SingleWidgetConfigurationRepository

    @Inject
    lateinit var entryRepository: EntryRepository

    @Inject
    lateinit var categoryRepository: CategoryRepository

    override fun onReceive(context: Context, intent: Intent) {
        // Injected per broadcast rather than at construction: a receiver declared in the manifest
        // can be instantiated before App.onCreate has built the component.
        App.appComponent.inject(this)
        val mgr = AppWidgetManager.getInstance(context)

        if (ACTION_TOGGLE == intent.action) {
            // A missing widget id falls back to INVALID_APPWIDGET_ID.
            val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            val entryId = intent.getStringExtra(EXTRA_ENTRY)
            val sectionPos = intent.getIntExtra(EXTRA_SECTION, -1)

            Timber.d("widget-id:$widgetId")
            Timber.d("entry-id:$entryId")
            Timber.d("sectionPos:$sectionPos")

            // With no section index (-1), the tap opens the note instead of toggling a section.
            if (sectionPos == -1) {
                val showNoteIntent = Intent(context, NoteActivity::class.java)
                showNoteIntent.action = BaseNotesActivity.ACTION_GOTO_ENTRY
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                // brings an existing NoteActivity to the top instead of stacking a new one.
                showNoteIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                showNoteIntent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entryId)
                showNoteIntent.putExtra(BaseNotesActivity.EXTRA_FROM_WIDGET, true)

                context.startActivity(showNoteIntent)
            } else {
                // onReceive is synchronous, so the suspend call is blocked on until the entry is
                // loaded.
                val entry = runBlocking { entryRepository.get(entryId) }

                try {
                    // Hidden or missing notes are never modified; the widget is only redrawn to
                    // show the matching hint.
                    if (entry == null || entry.isInTrash || entry.isInVault || entry.isInArchive) {
                        updateAppWidget(context, mgr, widgetId, entry)
                        return
                    }

                    // An index out of range throws here; the catch below logs it, and the widget
                    // is still redrawn.
                    val section = entry.sections[sectionPos]

                    // switch section state, sort section
                    if (section.checkable) {
                        // Sections that are not checkable are saved unchanged apart from the new
                        // modification time.
                        section.checked = !section.checked
                    }

                    // Reordering happens only when the note is a checklist and also has
                    // move-checked-to-bottom set.
                    if (entry.isFlagSet(FlagsWrapper.FLAG_CHECKLIST)
                        && entry.isFlagSet(FlagsWrapper.FLAG_MOVE_CHECKED_TO_BOTTOM)) {

                        entry.sections = ArrayList(SectionUtils.sortCheckedToBottom(entry.sections))
                    }

                    entry.lastModifiedMillis = System.currentTimeMillis()

                    runBlocking {
                        entryRepository.save(entry)
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error toggling checked state")
                }

                // This runs even when saving failed, so the widget shows the entry as held in
                // memory.
                updateAppWidget(context, mgr, widgetId, entry)

                // This tells the list adapter to reload its rows, so the new checked state and
                // order appear.
                mgr.notifyAppWidgetViewDataChanged(widgetId, R.id.sectionlist)
            }
        }

        // super routes the standard widget actions to onUpdate and onDeleted.
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            val entryId = configurationRepository.getEntryId(appWidgetId)
            // A deleted note gives null here, which updateAppWidget shows as the note-gone hint.
            val entry = runBlocking { entryRepository.get(entryId) }
            updateAppWidget(context, appWidgetManager, appWidgetId, entry)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Drops the stored note of each removed widget.
            configurationRepository.delete(appWidgetId)
        }
        super.onDeleted(context, appWidgetIds)
    }

    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        entry: Entry?
    ) {
        val views = RemoteViews(context.packageName, R.layout.layout_singlewidget)

        // show/hide content
        if (entry == null || entry.isInTrash || entry.isInVault || entry.isInArchive) {
            // The literal is ARGB with alpha 0x99, a see-through white. It exceeds Int range as a
            // Long, hence toInt().
            views.setInt(R.id.background, "setBackgroundColor", 0x99FFFFFF.toInt())
            views.setViewVisibility(R.id.sectionlist, View.GONE)
            views.setViewVisibility(R.id.no_show_hint, View.VISIBLE)

            // The gone hint covers a null entry. Otherwise the checks run in order trash, vault,
            // archive, and the first match wins.
            var hintResId = R.string.singlewidget_note_gone_hint
            if (entry != null) {
                if (entry.isInTrash) {
                    hintResId = R.string.singlewidget_note_in_trash_hint
                } else if (entry.isInVault) {
                    hintResId = R.string.singlewidget_note_in_vault_hint
                } else if (entry.isInArchive) {
                    hintResId = R.string.singlewidget_note_in_archive_hint
                }
            }
            views.setTextViewText(R.id.no_show_hint, context.getText(hintResId))

            appWidgetManager.updateAppWidget(appWidgetId, views)
        } else {
            views.setViewVisibility(R.id.sectionlist, View.VISIBLE)
            views.setViewVisibility(R.id.no_show_hint, View.GONE)

            // The background takes the colour of the note's category, or of the default category.
            views.setInt(R.id.background, "setBackgroundColor", categoryRepository.getCategoryOrDefault(entry.categoryNum).color)

            // configure listview
            val svcIntent = Intent(context, SingleWidgetService::class.java)
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            svcIntent.putExtra(EXTRA_ENTRY, entry.id)
            // Setting the data to the intent's own URI makes the intents for different widgets
            // differ under Intent.filterEquals, so the system does not share one list adapter
            // between them.
            svcIntent.data = Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME))

            views.setRemoteAdapter(R.id.sectionlist, svcIntent)

            // click on widget opens note
            val showNoteIntent = Intent(context, NoteActivity::class.java)
            showNoteIntent.action = BaseNotesActivity.ACTION_GOTO_ENTRY
            showNoteIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            showNoteIntent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entry.id)
            showNoteIntent.putExtra(BaseNotesActivity.EXTRA_FROM_WIDGET, true)

            // Using the entry id's hash as the request code keeps the pending intents of different
            // notes apart. FLAG_UPDATE_CURRENT refreshes their extras.
            views.setOnClickPendingIntent(R.id.background, PendingIntent.getActivity(context, entry.id.hashCode(), showNoteIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))

            // toggle section
            val toggleIntent = Intent(context, SingleWidgetProvider::class.java)
            toggleIntent.action = SingleWidgetProvider.ACTION_TOGGLE
            // The template carries only the action. The widget id, entry and section must come
            // from each row's fill-in intent, which is why the intent is created mutable.
            views.setPendingIntentTemplate(R.id.sectionlist, PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))

            // execute updates to widget views
            appWidgetManager.updateAppWidget(appWidgetId, views)
            // Without this call, a widget whose adapter is already bound would keep showing its
            // old rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.sectionlist)
        }
    }

    companion object {

        const val ACTION_TOGGLE = "panama.android.notes.singleappwidget.TOGGLE"
        const val EXTRA_ENTRY   = "panama.android.notes.singleappwidget.EXTRA_ENTRY"
        const val EXTRA_SECTION = "panama.android.notes.singleappwidget.EXTRA_SECTION"

        /**
         * Triggers an update on a Widget
         * @param context   Context
         * @param id        identifier of widget to update
         */
        fun triggerUpdateWidget(context: Context, id: Int) {
            val intent = Intent(context, SingleWidgetProvider::class.java)
            // super.onReceive passes this action to onUpdate with the single id, which reloads the
            // stored entry and redraws.
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
            context.sendBroadcast(intent)
        }
    }
}
