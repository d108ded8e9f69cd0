/*
 * Draws a home screen widget for one note and handles taps on it. onUpdate looks up the note id
 * that the configuration activity stored for each widget and calls updateAppWidget. That method
 * either binds the note's rows to a collection served by SingleAppWidgetService, or shows a hint
 * when the note is missing, trashed or in the vault. Tapping the widget background opens the note
 * in NoteActivity. Tapping a row comes back as an ACTION_TOGGLE broadcast whose fill-in extras
 * carry the widget id, entry id and, for sections, the section index. For a section, onReceive
 * flips its checked state, saves the entry and redraws the widget.
 */
package panama.android.notes.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import panama.android.notes.BaseNotesActivity;
import panama.android.notes.NoteActivity;
import panama.android.notes.R;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;
import panama.android.notes.model.Entry.Section;
import panama.android.notes.model.FlagsWrapper;
import panama.android.notes.support.Category;
import panama.android.notes.support.CategorySupport;
import panama.android.notes.support.SectionUtils;

/**
 * Widget displaying a single Entry
 */
public class SingleAppWidgetProvider extends AppWidgetProvider {

  /**
   * Action of the template PendingIntent set on the section list. Each row's fill-in intent adds
   * the extras below.
   */
  public static final String ACTION_TOGGLE = "panama.android.notes.singleappwidget.TOGGLE";

  public static final String EXTRA_ENTRY = "panama.android.notes.singleappwidget.EXTRA_ENTRY";
  /**
   * Index into entry.sections. Header and footer rows do not set it, so their taps arrive with the
   * -1 default.
   */
  public static final String EXTRA_SECTION = "panama.android.notes.singleappwidget.EXTRA_SECTION";

  private static final String TAG = SingleAppWidgetProvider.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {

    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

    String action = intent.getAction();

    if (action.equals(ACTION_TOGGLE)) {

      int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
      long entryId = intent.getLongExtra(EXTRA_ENTRY, 0);
      // -1 is the case for taps on the header, the footer, or the row area outside a checkbox,
      // whose fill-in intents omit EXTRA_SECTION; it opens the note.
      int sectionPos = intent.getIntExtra(EXTRA_SECTION, -1);

      Log.d(TAG, "widget-id:" + appWidgetId);
      Log.d(TAG, "entry-id:" + entryId);
      Log.d(TAG, "sectionPos:" + sectionPos);

      // Goto note
      if(sectionPos == -1) {
        Intent viewIntent = new Intent(context, NoteActivity.class);
        viewIntent.setAction(BaseNotesActivity.ACTION_GOTO_ENTRY);
        // These flags start NoteActivity in a fresh task, so the note opens from the widget
        // regardless of what was on screen.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The id is sent back as a string, matching what updateAppWidget puts into the same extra.
        viewIntent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, String.valueOf(entryId));
        viewIntent.putExtra(BaseNotesActivity.EXTRA_FROM_WIDGET, true);
        context.startActivity(viewIntent);
      }

      // Toggle checked state
      else {

        DBUtil db = DBUtil.getInstance(context);

        Entry entry = null;

        try {

          entry = db.getEntryById(entryId);

          // If entry doesn't exist or is in the trash/vault, just update the widget
          if(entry == null || entry.isInTrash() || entry.isInVault()){
            updateAppWidget(context, appWidgetManager, appWidgetId, entry);
            return;
          }

          // sectionPos refers to the list as it was last drawn. If the entry changed since then,
          // get may throw; the catch below logs it and the widget is still redrawn.
          Section s = entry.sections.get(sectionPos);

          // Only checkable sections flip. A tap on a plain section is still saved and redrawn.
          if(s.getCheckable())
            s.checked = !s.checked;

          // checklist view with checked items moved to the bottom
          if(entry.isFlagSet(FlagsWrapper.FLAG_CHECKLIST) && entry.isFlagSet(FlagsWrapper.FLAG_MOVE_CHECKED_TO_BOTTOM))
            entry.sections = new ArrayList<>(SectionUtils.sortCheckedToBottom(entry.sections));

          db.updateEntry(entry);

        } catch (Exception e) {
          // Failures are logged only. The redraw below uses whatever entry holds, which is null if
          // the lookup itself failed.
          Log.e(TAG, "Error toggling checked state", e);
        }

        updateAppWidget(context, appWidgetManager, appWidgetId, entry);
        // Makes the service's factory run onDataSetChanged, reload the entry, and show the toggled
        // state.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.sectionlist);
      }
    }

    // Passes the broadcast on, so standard widget broadcasts still reach onUpdate and the other
    // callbacks.
    super.onReceive(context, intent);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    // Perform this loop procedure for each App Widget that belongs to this provider
    final int N = appWidgetIds.length;

    DBUtil db = DBUtil.getInstance(context);
    SharedPreferences prefs = context.getSharedPreferences(
      SingleAppWidgetConfigurationActivity.PREFS_NAME, Context.MODE_PRIVATE);

    for (int i = 0; i < N; i++) {
      int appWidgetId = appWidgetIds[i];

      // A widget with no stored preference gets id 0. If the lookup returns null, updateAppWidget
      // shows the note-gone hint.
      long entryId = prefs.getLong(appWidgetId + "", 0);
      Entry entry = db.getEntryById(entryId);

      updateAppWidget(context, appWidgetManager, appWidgetId, entry);
    }

    super.onUpdate(context, appWidgetManager, appWidgetIds);
  }

  /**
   * Shared by onUpdate, onReceive and the configuration activity, so every path draws the widget
   * the same way.
   */
  @SuppressLint("NewApi")
  public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
    int appWidgetId, Entry entry) {

    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_single);

    if(entry != null && !entry.isInTrash() && !entry.isInVault()) {

      rv.setInt(R.id.widget_frame, "setBackgroundResource", R.drawable.single_widget_shadow);
      rv.setViewVisibility(R.id.sectionlist, View.VISIBLE);
      rv.setViewVisibility(R.id.no_show_hint, View.GONE);

      Category category = CategorySupport.getCategoryByNum(context, entry.categoryNum);
      rv.setInt(R.id.background, "setBackgroundColor", category.paperColor);

      // Remote Adapter

      // Set up the intent that starts the SingleAppWidgetService, which will
      // provide the views for this collection.
      Intent intent = new Intent(context, SingleAppWidgetService.class);
      // Add the app widget ID to the intent extras.
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      intent.putExtra(EXTRA_ENTRY, Long.parseLong(entry.id));
      // Intent.filterEquals ignores extras, so this unique data URI keeps widgets that show
      // different notes from sharing one adapter intent.
      intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
      rv.setRemoteAdapter(R.id.sectionlist, intent);

      // Open entry on background click
      Intent viewIntent = new Intent(context, NoteActivity.class);
      viewIntent.setAction(BaseNotesActivity.ACTION_GOTO_ENTRY);
      viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      viewIntent.putExtra(BaseNotesActivity.EXTRA_ENTRY_ID, entry.id);
      viewIntent.putExtra(BaseNotesActivity.EXTRA_FROM_WIDGET, true);
      // The request code is the note id narrowed to an int, which gives each note its own
      // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
      PendingIntent pendingIntent = PendingIntent.getActivity(
        context, (int) Long.parseLong(entry.id), viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      rv.setOnClickPendingIntent(R.id.background, pendingIntent);

      // Checkbox change
      Intent toggleIntent = new Intent(context, SingleAppWidgetProvider.class);
      toggleIntent.setAction(ACTION_TOGGLE);
      // The same request code and action are used for every widget. This works because each row's
      // fill-in intent supplies the widget id, entry id and section.
      PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context,
        0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      rv.setPendingIntentTemplate(R.id.sectionlist, togglePendingIntent);
    } else {

      // A translucent white frame with a transparent background marks the hint state instead of a
      // note card.
      rv.setInt(R.id.widget_frame, "setBackgroundColor", 0x99FFFFFF);
      rv.setInt(R.id.background, "setBackgroundColor", Color.TRANSPARENT);
      rv.setViewVisibility(R.id.sectionlist, View.GONE);
      rv.setViewVisibility(R.id.no_show_hint, View.VISIBLE);

      if(entry == null) {
        rv.setTextViewText(R.id.no_show_hint, context.getText(R.string.singlewidget_note_gone_hint));
      } else {
        if(entry.isInTrash()) {
          rv.setTextViewText(R.id.no_show_hint, context.getText(R.string.singlewidget_note_in_trash_hint));
        } else if(entry.isInVault()) {
          rv.setTextViewText(R.id.no_show_hint, context.getText(R.string.singlewidget_note_in_vault_hint));
        }
      }

      // The early return skips notifyAppWidgetViewDataChanged, since the section list is hidden in
      // this state.
      appWidgetManager.updateAppWidget(appWidgetId, rv);
      return;
    }

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, rv);
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.sectionlist);
  }
}
