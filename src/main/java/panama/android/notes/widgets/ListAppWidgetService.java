/*
 * Supplies the rows of the list widget. The service hands out a factory that queries the database
 * for active entries of one category and turns each entry into a RemoteViews row. The widget id
 * and the category number come from the intent's extras. onCreate and onDataSetChanged load the
 * list, and getViewAt builds a row with a thumbnail, a title, either plain text or up to three
 * checklist lines, and a reminder footer. Each row carries a fill-in intent with the entry id for
 * the provider's click template.
 */
package panama.android.notes.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import panama.android.notes.R;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.EntriesFilter;
import panama.android.notes.model.Entry;
import panama.android.notes.model.FlagsWrapper;
import panama.android.notes.model.NavigationItem;
import panama.android.notes.support.Category;
import panama.android.notes.support.CategorySupport;
import panama.android.notes.support.DateUtil;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.WidgetSupport;

/**
 * The ListAppWidgetService implements a RemoteViewsService with a {@link android.widget.RemoteViewsService.RemoteViewsFactory} interface.
 *
 * The RemoteViewsFactory implementation reads from the database and creates RemoteViews for the list items.
 *
 */
public class ListAppWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory is built per call, bound to the widget id and category in that intent.
        return new NotesListRemoteViewsFactory(this, intent);
    }

    class NotesListRemoteViewsFactory implements RemoteViewsFactory {

        private Context mContext;
        private DBUtil mDB;
        private EntriesFilter mEntriesFilter;
        /**
         * Result of the last query; getCount, getViewAt and getItemId all read this list, so it
         * must be loaded in onCreate before any of them run.
         */
        private List<Entry> mEntries;
        private int mAppWidgetIds[];
        private DateUtil mDateUtil;

        public NotesListRemoteViewsFactory(Context context, Intent intent) {
            mContext = context;
            mDateUtil = new DateUtil(context);
            // A missing widget id falls back to 0.
            mAppWidgetIds = new int[]{ intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) };
            // Without a category extra, the filter covers all notes.
            int categoryNum = intent.getIntExtra(ListAppWidgetProvider.EXTRA_CATEGORYNUM, NavigationItem.NUM_ALL_NOTES);

            mEntriesFilter = new EntriesFilter.Builder()
                    // active entries only
                    .setState(EntriesFilter.STATE_NORMAL)
                    .setCategoryNum(categoryNum).build();
        }

        public void onCreate() {
            mDB = DBUtil.getInstance(mContext);
            // The first query runs here so getCount has a list before the host asks for rows.
            mEntries = mDB.getEntries(mEntriesFilter);
        }

        public void onDataSetChanged() {
            // Re-runs the same filter, so changes reach the widget once the host is told its data
            // changed.
            mEntries = mDB.getEntries(mEntriesFilter);
        }

        public void onDestroy() {
            // Nothing to do
        }

        public int getCount() {
            return mEntries.size();
        }

        // setTextViewCompoundDrawables needs API 16, guarded below
        @SuppressLint("NewApi")
        public RemoteViews getViewAt(int position) {

            // We construct a remote views item based on our widget item xml file, and set the
            // text based on the position.
            RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.item_listwidget);
            // A position past the end of the list yields the bare layout, with no data and no
            // click intent.
            if (position < mEntries.size()) {
                Entry entry = mEntries.get(position);
                Category category = CategorySupport.getCategoryByNum(mContext, entry.categoryNum);

                WidgetSupport.initOverviewAttachments(mContext, entry, rv, R.id.image, mAppWidgetIds);
                rv.setInt(R.id.background, "setBackgroundColor", category.paperColor);
                rv.setTextViewText(R.id.title, entry.title);
                // An empty title hides the title view entirely, so the row keeps no blank line.
                rv.setViewVisibility(R.id.title, TextUtils.isEmpty(entry.title) ? View.GONE : View.VISIBLE);
                AppWidgetExtensionsKt.setTextViewTextSize(rv, R.id.title, entry.getTextSize());
                // checklist mode
                if (entry.isFlagSet(FlagsWrapper.FLAG_CHECKLIST)) {
                    rv.setViewVisibility(R.id.text, View.GONE);
                    rv.setViewVisibility(R.id.sectionlist, View.VISIBLE);
                    // Checklist entries show their sections in place of the plain text, and the
                    // helper hides the section list again when there are no sections.
                    initChecklistItemFields(entry, rv);
                } else {
                    rv.setViewVisibility(R.id.text, View.VISIBLE);
                    rv.setViewVisibility(R.id.sectionlist, View.GONE);
                    initNormalItemFields(entry, rv);
                }

                // Reminder
                if (entry.remindMillis > 0) {
                    rv.setViewVisibility(R.id.footer, View.VISIBLE);
                    rv.setTextViewText(R.id.footer, mDateUtil.createReminderLabel(entry));
                    // setTextViewCompoundDrawables needs API 16, so older devices show the
                    // reminder label without icons.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The alarm icon goes on the left, and a repeat icon goes on the right
                        // only when the reminder repeats; 0 means no drawable on that side.
                        rv.setTextViewCompoundDrawables(R.id.footer, R.drawable.appwidget_alert_small_dark, 0,
                                entry.remindRepeatMode != DateUtils.REPEAT_MODE_NOT ? R.drawable.appwidget_autorenew_small_dark : 0, 0);
                    }
                    // setPaintFlags replaces all flags, so anti-aliasing is set in both branches,
                    // and a reminder that is not on is struck through.
                    if (entry.isReminderOn()) {
                        rv.setInt(R.id.footer, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
                    } else {
                        rv.setInt(R.id.footer, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    rv.setViewVisibility(R.id.footer, View.GONE);
                }

                // Next, we set a fill-intent which will be used to fill-in the pending intent template
                // which is set on the collection view in ListAppWidgetProvider.
                Bundle extras = new Bundle();
                // The id is stored as a long, so Long.parseLong throws NumberFormatException for
                // any id that is not numeric.
                extras.putLong(ListAppWidgetProvider.EXTRA_ITEM, Long.parseLong(entry.id));
                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                // Make it possible to distinguish the individual on-click
                // action of a given item
                rv.setOnClickFillInIntent(R.id.list_item, fillInIntent);
            }

            return rv;
        }

        /**
         * Returning null makes the host use its default loading view.
         */
        public RemoteViews getLoadingView() {
            // Use the default loading view
            return null;
        }

        public int getViewTypeCount() {
            return 1;
        }


        public long getItemId(int position) {
            if (position >= mEntries.size()) {
                // Positions out of range report id 0, matching the bare row that getViewAt returns
                // for them.
                return 0;
            }
            return Long.parseLong(mEntries.get(position).id);
        }

        public boolean hasStableIds() {
            return true;
        }

        private void initNormalItemFields(Entry entry, RemoteViews rv) {
            String plainText = entry.getPlainText();
            rv.setTextViewText(R.id.text, plainText);
            rv.setViewVisibility(R.id.text,
                    TextUtils.isEmpty(plainText) ? View.GONE : View.VISIBLE);
            AppWidgetExtensionsKt.setTextViewTextSize(rv, R.id.text, entry.getTextSize());
        }

        private void initChecklistItemFields(Entry entry, RemoteViews rv) {
            // Clears any child views the layout holds before the checklist rows are added.
            rv.removeAllViews(R.id.sectionlist);

            int maxRows = 3;
            int n = 0;
            for (Entry.Section s : entry.sections) {
                RemoteViews newRow = createChecklistRow(entry, s);
                rv.addView(R.id.sectionlist, newRow);

                // Stops after maxRows rows; for example, 5 sections give 3 rows here and then the
                // ellipsis row below.
                if (++n == maxRows) {
                    break;
                }
            }
            if (entry.sections.size() > maxRows) {
                Entry.Section s = new Entry.Section();
                s.text = "...";
                s.setCheckable(true);
                s.checked = false;
                RemoteViews newRow = createChecklistRow(entry, s);
                // INVISIBLE rather than GONE keeps the checkbox space, so the ellipsis lines up
                // with the row texts above.
                newRow.setViewVisibility(R.id.cb, View.INVISIBLE);
                rv.addView(R.id.sectionlist, newRow);
            }
            // With no sections, the list is hidden.
            rv.setViewVisibility(R.id.sectionlist, n == 0 ? View.GONE : View.VISIBLE);
        }

        private RemoteViews createChecklistRow(Entry entry, Entry.Section s) {
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_list_item_section);
            rv.setImageViewResource(R.id.cb, s.checked ? R.drawable.appwidget_check_box_small_dark : R.drawable.appwidget_blank_box_small_dark);
            rv.setTextViewText(R.id.text, s.text);
            AppWidgetExtensionsKt.setTextViewTextSize(rv, R.id.text, entry.getTextSize());
            // Only checked rows are changed here; an unchecked row keeps the layout's default
            // paint and color, since each row is newly created.
            if (s.checked) {
                rv.setInt(R.id.text, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                rv.setTextColor(R.id.text, getResources().getColor(R.color.textColorWidgetCheckedSection));
            }
            return rv;

        }
    }

}
