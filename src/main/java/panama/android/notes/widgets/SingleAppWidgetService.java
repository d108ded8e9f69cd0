/*
 * Supplies the rows of the single-note widget's collection. The factory reads the widget and entry
 * ids from the intent built in SingleAppWidgetProvider.updateAppWidget, and loads the entry in
 * onCreate and again in onDataSetChanged. It lays the entry out as an optional header row
 * (attachments and title), one row per section, and an optional footer row (reminder). Every row
 * uses one layout whose parts are hidden first and then shown according to the row type. Checkbox
 * taps carry the section index to the provider's ACTION_TOGGLE broadcast; other taps carry no
 * index and open the note.
 */
package panama.android.notes.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import panama.android.notes.R;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;
import panama.android.notes.model.Entry.Section;
import panama.android.notes.support.DateUtil;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.WidgetSupport;

public class SingleAppWidgetService extends RemoteViewsService {

  private static final String TAG = SingleAppWidgetService.class.getSimpleName();

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new SectionsListRemoteViewsFactory(this, intent);
  }

  class SectionsListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private DBUtil mDB;
    private Context mContext;
    private Entry mEntry;
    private int mAppWidgetId;
    private long mEntryId;
    /**
     * Each count is 0 or 1: the number of header rows before the sections and footer rows after
     * them.
     */
    private int mPrefixItemCount = 0;
    private int mPostfixItemCount = 0;

    public SectionsListRemoteViewsFactory(Context context, Intent intent) {
      mContext = context;
      mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID);
      mEntryId = intent.getLongExtra(SingleAppWidgetProvider.EXTRA_ENTRY, 0);
    }

    @Override
    public void onCreate() {
      mDB = DBUtil.getInstance(mContext);
      mEntry = mDB.getEntryById(mEntryId);

      // The prefix and postfix counts are set here and again in onDataSetChanged with the entry.
      if(mEntry != null) {

        // A header row is needed when there is anything to put in it, either attachments or a
        // non-empty title.
        if(mEntry.hasAttachments() || !TextUtils.isEmpty(mEntry.title)) {
          mPrefixItemCount = 1;
        }

        if(mEntry.remindMillis > 0) {
          mPostfixItemCount = 1;
        }
      }
    }

    @Override
    public void onDataSetChanged() {
      mEntry = mDB.getEntryById(mEntryId); // Refresh the entry
      // A title, attachment or reminder added or removed since changes the header and footer rows
      mPrefixItemCount = mEntry != null && (mEntry.hasAttachments() || !TextUtils.isEmpty(mEntry.title)) ? 1 : 0;
      mPostfixItemCount = mEntry != null && mEntry.remindMillis > 0 ? 1 : 0;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
      // For example, a note with a title, 4 sections and a reminder gives 1 + 4 + 1 = 6 rows. A
      // null entry gives 0, so getViewAt is never asked for a row.
      return mEntry != null ? mPrefixItemCount + mEntry.sections.size() + mPostfixItemCount : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {

      RemoteViews rv = new RemoteViews(
        mContext.getPackageName(), R.layout.item_singlewidget_section);

      Bundle extras = new Bundle();
      extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
      // These row-wide extras leave out EXTRA_SECTION, so a tap here reaches the provider with
      // section -1 and opens the note.
      extras.putLong(SingleAppWidgetProvider.EXTRA_ENTRY, Long.parseLong(mEntry.id));

      // Make it possible to distinguish the individual on-click
      // action of a given item
      Intent itemFillInIntent = new Intent();
      itemFillInIntent.putExtras(extras);
      itemFillInIntent.setData(Uri.parse(itemFillInIntent.toUri(Intent.URI_INTENT_SCHEME)));
      rv.setOnClickFillInIntent(R.id.item, itemFillInIntent);

      // Hide all views by default
      rv.setViewVisibility(R.id.attachment_container, View.GONE);
      rv.setViewVisibility(R.id.title, View.GONE);
      rv.setViewVisibility(R.id.footer, View.GONE);
      // A row may be recycled from another row type, so every part is hidden first and each create
      // method reveals only its own.
      rv.setViewVisibility(R.id.section, View.GONE);

      // Mapping with 1 header and 4 sections: position 0 is the header, positions 1 to 4 are
      // sections 0 to 3, and position 5 is the footer.
      if (position < mPrefixItemCount) {
        return createHeaderView(rv);
      } else if(position >= mPrefixItemCount + mEntry.sections.size()) {
        return createFooterView(rv);
      }
      return createSectionView(rv, position - mPrefixItemCount);
    }

    @Override
    public RemoteViews getLoadingView() {
      return null;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public long getItemId(int position) {
      // Ids are positions, so they stay stable only while the row count and order stay the same.
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    private RemoteViews createHeaderView(RemoteViews rv) {
      WidgetSupport.initAttachments(mContext, mEntry, rv, R.id.attachment_container);

      rv.setTextViewText(R.id.title, mEntry.title);
      rv.setViewVisibility(R.id.title, TextUtils.isEmpty(mEntry.title)? View.GONE : View.VISIBLE);
      AppWidgetExtensionsKt.setTextViewTextSize(rv, R.id.title, mEntry.getTextSize());

      return rv;
    }

    private RemoteViews createSectionView(RemoteViews rv, int sectionNum) {

      rv.setViewVisibility(R.id.section, View.VISIBLE);

      Section section = mEntry.sections.get(sectionNum);
      rv.setTextViewText(R.id.text, section.text);

      if (section.getCheckable()) {

        if(section.checked) {
          rv.setImageViewResource(R.id.cb, R.drawable.appwidget_check_box_small_dark);
          // Checked items are struck through and recolored; the unchecked branch resets both,
          // because the row may be recycled.
          rv.setInt(R.id.text, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
          rv.setTextColor(R.id.text, getResources().getColor(R.color.textColorWidgetCheckedSection));
        } else {
          rv.setImageViewResource(R.id.cb, R.drawable.appwidget_blank_box_small_dark);
          rv.setInt(R.id.text, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
          rv.setTextColor(R.id.text, getResources().getColor(R.color.textColorEnabled));
        }

        rv.setViewVisibility(R.id.cb, View.VISIBLE);
      } else{
        rv.setViewVisibility(R.id.cb, View.GONE);
        // plain text, also on a reused row that showed a checked item
        rv.setInt(R.id.text, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
        // Also reset here, so a recycled row that once showed a checked item does not stay struck
        // through or recolored.
        rv.setTextColor(R.id.text, getResources().getColor(R.color.textColorEnabled));
      }

      AppWidgetExtensionsKt.setTextViewTextSize(rv, R.id.text, mEntry.getTextSize());

      final Bundle extras = new Bundle();
      extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
      extras.putLong(SingleAppWidgetProvider.EXTRA_ENTRY, Long.parseLong(mEntry.id));
      // The section index the provider uses to flip the checked state in entry.sections.
      extras.putInt(SingleAppWidgetProvider.EXTRA_SECTION, sectionNum);

      // Make it possible to distinguish the individual on-click
      // action of a given item
      Intent fillInIntent = new Intent();
      fillInIntent.putExtras(extras);
      fillInIntent.setData(Uri.parse(fillInIntent.toUri(Intent.URI_INTENT_SCHEME)));
      // Only the checkbox gets a section-specific fill-in, so only taps on the box toggle; the
      // rest of the row keeps the row-wide intent. Plain sections hide the box, so they cannot
      // toggle.
      rv.setOnClickFillInIntent(R.id.cb, fillInIntent);

      return rv;
    }

    private RemoteViews createFooterView(RemoteViews rv) {

      Log.d(TAG, "createFooterView start");

      rv.setViewVisibility(R.id.footer, View.VISIBLE);
      rv.setTextViewText(R.id.footer, new DateUtil(mContext).createReminderLabel(mEntry));

      // setTextViewCompoundDrawables needs API 16. On older versions the footer shows the label
      // without icons.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

        rv.setTextViewCompoundDrawables(R.id.footer,
          R.drawable.appwidget_alert_small_dark,
          0,
          mEntry.remindRepeatMode != DateUtils.REPEAT_MODE_NOT ? R.drawable.appwidget_autorenew_small_dark : 0,
          0);
      }

      // Both branches set the paint flags, so a recycled row never keeps a strike-through from a
      // note whose reminder was off.
      if(mEntry.isReminderOn()) {
        rv.setInt(R.id.footer, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
      } else {
        rv.setInt(R.id.footer, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
      }

      Log.d(TAG, "createFooterView finish");
      return rv;
    }
  }
}
