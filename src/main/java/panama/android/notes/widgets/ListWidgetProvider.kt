/*
 * Renders and drives the notes list home-screen widget. For each widget id, onUpdate loads the
 * stored configuration and updateAppWidget builds RemoteViews from it. These hold an adapter
 * intent carrying the configuration as extras, a title and icon for the category, an add button
 * and a title tap that open activities, and a broadcast template for row taps. Row taps come back
 * to onReceive as ACTION_VIEW and open the tapped entry, while onDeleted drops stored
 * configurations. triggerUpdateWidget lets other code request a redraw of a single widget.
 */
package panama.android.notes.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.RemoteViews
import javax.inject.Inject
import panama.android.notes.BaseNotesActivity
import panama.android.notes.App
import panama.android.notes.NoteActivity
import panama.android.notes.OverviewActivity
import panama.android.notes.R
import panama.android.notes.model.Category
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.NavigationItem

/**
 * Implementation of App Widget functionality.
 */
class ListWidgetProvider : AppWidgetProvider() {
    @Inject
    lateinit var categoryRepository: CategoryRepository

    @Inject
    lateinit var listWidgetConfigurationRepository: ListWidgetConfigurationRepository


    override fun onReceive(context: Context, intent: Intent) {
        // Injected per broadcast rather than at construction: a receiver declared in the manifest
        // can be instantiated before App.onCreate has built the component.
        App.appComponent.inject(this)
        // The template intent sets no EXTRA_ITEM, so the entry id must come from the tapped row's
        // fill-in intent, which the system merges into the mutable template.
        if (ACTION_VIEW == intent.action) {
            val item = intent.getStringExtra(EXTRA_ITEM)
            val showNoteIntent = Intent(context, NoteActivity::class.java)
            showNoteIntent.action = BaseNotesActivity.ACTION_GOTO_ENTRY
            // NEW_TASK is required to start an activity from a receiver context. Combined with
            // CLEAR_TASK, it replaces any existing task of the activity with a fresh one.
            showNoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            showNoteIntent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, item)
            showNoteIntent.putExtra(BaseNotesActivity.EXTRA_FROM_WIDGET, true)
            context.startActivity(showNoteIntent)
        } else if (ACTION_ADD == intent.action) {
            val addNoteIntent = Intent(context, NoteActivity::class.java)
            addNoteIntent.action = BaseNotesActivity.ACTION_ADD_ENTRY
            addNoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(addNoteIntent)
        }
        // This is called last so that update and delete broadcasts are still routed by the base
        // class to onUpdate and onDeleted, which rely on the injection done above.
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        for (appWidgetId in appWidgetIds) {
            // Each widget has its own stored configuration, so a broadcast with several ids
            // renders each widget with its own settings.
            updateAppWidget(context, appWidgetManager, appWidgetId, listWidgetConfigurationRepository.getConfiguration(appWidgetId))
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Makes the widgets' list factories reload their data, so the rows reflect current notes
        // and not only the new layout.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listview)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Drops the stored configuration so it does not outlive its widget.
            listWidgetConfigurationRepository.delete(appWidgetId)
        }
        super.onDeleted(context, appWidgetIds)
    }

    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        config: ListWidgetConfigurationRepository.ListWidgetConfiguration,
    ) {
        // -1 (all notes) and -2 (reminders) have no real category
        val category = when (config.categoryNum) {
            NavigationItem.NUM_ALL_NOTES -> null
            NavigationItem.NUM_REMINDERS -> null
            else -> categoryRepository.getCategoryOrDefault(config.categoryNum)
        }

        // The configuration reaches ListWidgetService as extras on this adapter intent.
        val adapter = Intent(context, ListWidgetService::class.java)
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        adapter.putExtra(EXTRA_CATEGORYNUM, config.categoryNum)
        adapter.putExtra(EXTRA_SORTORDER, config.sortOrder)
        adapter.putExtra(EXTRA_GROUP_BY_CATEGORY, config.groupByCategory)
        adapter.putExtra(EXTRA_DISPLAY_COMPACT, config.displayCompact)
        // Intent equality ignores extras, so the intent is encoded into its own data URI. This
        // keeps adapter intents for different widget ids or settings distinct, so the system does
        // not reuse one bound factory for all of them.
        adapter.data = Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME))
        val views = RemoteViews(context.packageName, R.layout.layout_listwidget)
        views.setRemoteAdapter(R.id.listview, adapter)

        val pendingIntentBtAdd: PendingIntent = buildPendingAddIntent(context, config.categoryNum)
        views.setOnClickPendingIntent(R.id.bt_add, pendingIntentBtAdd)

        views.setTextViewText(R.id.title, getTitle(context, config.categoryNum, category))
        val pendingIntentTitle: PendingIntent =
            buildPendingOverviewIntent(context, config.categoryNum, config.sortOrder)
        views.setOnClickPendingIntent(R.id.title, pendingIntentTitle)
        // A real category gets the template icon tinted with its own color through setColorFilter.
        // Otherwise the icon depends on which pseudo category is configured.
        if (category != null) {
            views.setImageViewResource(
                R.id.icon,
                R.drawable.widget_category_template_24
            )
            views.setInt(R.id.icon, "setColorFilter", category.color)
        } else {
            if (config.categoryNum == NavigationItem.NUM_REMINDERS) {
                views.setImageViewResource(R.id.icon, R.drawable.alert_24)
            } else {
                views.setImageViewResource(R.id.icon, R.drawable.nav_all_24)
            }
            // an opaque white tint for the pseudo categories
            views.setInt(R.id.icon, "setColorFilter", Color.WHITE)
        }

        // The list shows this view while the adapter has no rows.
        views.setEmptyView(R.id.listview, R.id.empty_view)

        //Pending intent template for launching the detail view
        val viewIntent = Intent(context, ListWidgetProvider::class.java)
        viewIntent.setAction(ACTION_VIEW)
        viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // The template is mutable so the fill-in intents of list rows can add their extras; the
        // system cannot merge them into an immutable template.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            viewIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setPendingIntentTemplate(R.id.listview, pendingIntent)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * For example, categoryNum NUM_REMINDERS with a null category returns the reminders label, and
     * any other number with a null category returns the all-notes label.
     */
    private fun getTitle(context: Context, categoryNum: Int, category: Category?): CharSequence {
        if (category != null) {
            return category.title
        }
        if (categoryNum == NavigationItem.NUM_REMINDERS) {
            return context.getText(R.string.nav_reminders_label)
        }
        return context.getText(R.string.nav_all_notes_label)
    }

    /**
     * The data URI built from the intent itself makes the PendingIntents for different category
     * numbers distinct. With request code 0 and only the extras differing, getActivity would
     * return an existing PendingIntent that still carries the earlier extras.
     */
    private fun buildPendingAddIntent(context: Context, categoryNum: Int): PendingIntent {
        val intent = Intent(context, NoteActivity::class.java)
        intent.setAction(BaseNotesActivity.ACTION_ADD_ENTRY)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra(BaseNotesActivity.EXTRA_FROM_WIDGET, true)
        intent.putExtra(BaseNotesActivity.EXTRA_CATEGORY_NUM, categoryNum)
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * This uses the same data URI technique as the add intent, so each pair of category and sort
     * order gets its own PendingIntent.
     */
    private fun buildPendingOverviewIntent(
        context: Context,
        categoryNum: Int,
        sortOrder: Int,
    ): PendingIntent {
        val intent = Intent(context, OverviewActivity::class.java)
        intent.setAction(BaseNotesActivity.ACTION_NAV_CATEGORY)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra(BaseNotesActivity.EXTRA_CATEGORY_NUM, categoryNum)
        intent.putExtra(BaseNotesActivity.EXTRA_SORTORDER, sortOrder)
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        /**
         * These are the action and extra keys used by the widget's intents. The category, sort
         * order, grouping and compact display keys name the extras on the adapter intent.
         */
        const val ACTION_VIEW: String = "panama.android.notes.listappwidget.VIEW"
        const val EXTRA_ITEM: String = "panama.android.notes.listappwidget.EXTRA_ITEM"
        const val ACTION_ADD: String = "panama.android.notes.listappwidget.ADD"
        const val EXTRA_CATEGORYNUM: String =
            "panama.android.notes.listappwidget.EXTRA_CATEGORYNUM"
        const val EXTRA_SORTORDER: String =
            "panama.android.notes.listappwidget.EXTRA_SORTORDER"
        const val EXTRA_GROUP_BY_CATEGORY: String =
            "panama.android.notes.listappwidget.EXTRA_GROUP_BY_CATEGORY"
        const val EXTRA_DISPLAY_COMPACT: String =
            "panama.android.notes.listappwidget.EXTRA_DISPLAY_COMPACT"

        /**
         * Sends ACTION_APPWIDGET_UPDATE explicitly to this provider for one id. The base onReceive
         * routes it to onUpdate, which reloads that widget's stored configuration.
         */
        fun triggerUpdateWidget(context: Context, id: Int) {
            val widgetIntent = Intent(context, ListWidgetProvider::class.java)
            widgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
            context.sendBroadcast(widgetIntent)
        }
    }
}
