/*
 * Lets the user pick which note a newly placed single-note home screen widget shows. onCreate
 * loads all normal entries into a list and reads the widget id from the launching intent. Each
 * list row previews a note: its category color, attachments, title, and either its body text or
 * its first three checklist items, plus a reminder footer. Tapping a row saves the entry id in
 * shared preferences under the widget id and draws the widget once through
 * SingleAppWidgetProvider.updateAppWidget. It then returns RESULT_OK with that id. Because the
 * canceled result is set first, leaving without a choice reports a cancellation.
 */
package panama.android.notes.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import panama.android.notes.App;
import panama.android.notes.R;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.EntriesFilter;
import panama.android.notes.model.Entry;
import panama.android.notes.model.Entry.Section;
import panama.android.notes.model.FlagsWrapper;
import panama.android.notes.support.Category;
import panama.android.notes.support.CategorySupport;
import panama.android.notes.support.DateUtil;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.UIUtils;

public class SingleAppWidgetConfigurationActivity extends Activity {

  /**
   * Shared preferences file that SingleAppWidgetProvider.onUpdate reads back. Each key is a widget
   * id written as a decimal string, and each value is a note id stored as a long. Renaming the
   * file would leave existing widgets without a stored note.
   */
  public static final String PREFS_NAME = "panama.android.notes.widgets.SinglWidgetPrefs";

  private ListView mListView;
  private DBUtil mDB;
  private DateUtil mDateUtil;
  private Context mContext;
  private EntryListAdapter mListAdapter;

  /**
   * The tapped position is used directly as an index into the adapter's list, since no header
   * views are added to the ListView here.
   */
  private OnItemClickListener mItemClickListener = new OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      setEntryForWidget((Entry) mListAdapter.getItem(position));
    }    
  };

  /**
   * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; onCreate finishes the
   * activity in that case, before any row can be tapped.
   */
  private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    mContext = this;
    mDateUtil = new DateUtil(this);
    mDB = DBUtil.getInstance(this);
    // Set before anything else, so that pressing back, or the early finish() below, reports a
    // canceled configuration to the widget host.
    setResult(RESULT_CANCELED);

    setContentView(R.layout.appwidget_single_configure);

    // The entry list is fetched once here and is not refreshed while the activity stays open.
    mListAdapter = new EntryListAdapter(mDB.getEntries(EntriesFilter.ALL_NORMAL_ENTRIES));

    mListView = findViewById(R.id.listview);
    mListView.setAdapter(mListAdapter);
    mListView.setOnItemClickListener(mItemClickListener);

    // Find the widget id from the intent. 
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
        AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    // If this activity was started with an intent without an app widget ID, finish with an error.
    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
    }
  }

  private void setEntryForWidget(Entry entry) {

    // Store note for widget
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    // The key is the widget id as a string; for example, widget 42 stores its note under "42".
    // entry.id must hold a decimal number for parseLong. commit() writes synchronously, so the
    // value is saved before the provider is asked to draw.
    prefs.edit().putLong(mAppWidgetId + "", Long.parseLong(entry.id)).commit();

    // It is the responsibility of the configuration activity to update the app widget
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

    // The entry is handed over directly, so the first drawing needs no further database lookup.
    SingleAppWidgetProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId, entry);

    // Make sure we pass back the original appWidgetId
    Intent resultValue = new Intent();
    // The widget host matches the result to its widget through this extra.
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    setResult(RESULT_OK, resultValue);
    finish();

  }

  /**
   * Builds the preview rows for the picker. Rows are recycled through convertView, so getView sets
   * the visibility of every part again instead of relying on the layout defaults.
   */
  public class EntryListAdapter extends BaseAdapter {

    private List<Entry> mEntries;

    public EntryListAdapter(List<Entry> entries) {
      mEntries = entries;
    }

    @Override
    public int getCount() {
      return mEntries.size();
    }

    @Override
    public Object getItem(int position) {
      return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are the notes' own numeric ids, which requires entry.id to be a decimal string.
      return Long.parseLong(mEntries.get(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View view = convertView;
      if (view == null) {
        view = getLayoutInflater().inflate(R.layout.appwidget_single_configure_item, null);
      }

      Entry entry = mEntries.get(position);
      Category category = CategorySupport.getCategoryByNum(mContext, entry.categoryNum);

      view.findViewById(R.id.background).setBackgroundColor(category.paperColor);

      // Attachment
      UIUtils.INSTANCE.initOverviewAttachments(((App) getApplication()).attachmentManager, entry, view.findViewById(R.id.image));

      // Title
      TextView titleView = view.findViewById(R.id.title);
      titleView.setText(entry.title);
      // An empty or null title removes the title view, so the row starts with its content.
      titleView.setVisibility(TextUtils.isEmpty(entry.title)? View.GONE : View.VISIBLE);
      UIUtils.INSTANCE.applyTextSize(titleView, entry.getTextSize());

      // Content
      TextView textView = view.findViewById(R.id.text);
      ViewGroup sectionList = view.findViewById(R.id.sectionlist);

      // entry is shown as checklist
      if(entry.isFlagSet(FlagsWrapper.FLAG_CHECKLIST)) {
        textView.setVisibility(View.GONE);
        sectionList.setVisibility(View.VISIBLE);
        initChecklistItemFields(position, entry, sectionList);
      } else {
        textView.setVisibility(View.VISIBLE);
        sectionList.setVisibility(View.GONE);
        initNormalItemFields(position, entry, textView);
      }

      // Footer
      TextView footerView = view.findViewById(R.id.footer);

      // A footer appears only when a reminder time is set (a positive millisecond value);
      // otherwise it is removed.
      if(entry.remindMillis > 0) {
        footerView.setVisibility(View.VISIBLE);
        footerView.setText(mDateUtil.createReminderLabel(entry));

        // Repeating reminders get a second icon at the end of the footer text, next to the alert
        // icon at the start.
        if(entry.remindRepeatMode != DateUtils.REPEAT_MODE_NOT) {
          footerView.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.appwidget_alert_small_dark, 0, R.drawable.appwidget_autorenew_small_dark, 0);
        } else {
          footerView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.appwidget_alert_small_dark, 0, 0, 0);
        }

        if(entry.isReminderOn()) {
          // The strike-through flag is cleared explicitly because a recycled row may still carry
          // it from a note whose reminder was off.
          footerView.setPaintFlags(footerView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
          footerView.setPaintFlags(footerView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

      } else {
        footerView.setVisibility(View.GONE);
      }

      return view;
    }

    private void initNormalItemFields(int position, Entry entry, TextView text) {
      String content = entry.getPlainText();
      text.setText(content);
      UIUtils.INSTANCE.applyTextSize(text, entry.getTextSize());

      // A note whose plain text is empty hides the text view, even though getView made it visible
      // just before.
      text.setVisibility(TextUtils.isEmpty(content)? View.GONE : View.VISIBLE);
    }

    private void initChecklistItemFields(int position, Entry entry, ViewGroup sectionList) {
      // A recycled row may still hold section rows from another note, so they are removed before
      // new ones are added.
      sectionList.removeAllViews();

      int n = 0;
      for(Section s: entry.sections) {

        View row = createChecklistRow(entry, s);
        sectionList.addView(row);

        // Only show three sections
        if(++n == 3) break;
      }

      // If there are more sections than are shown, show indicator that there are more items
      if(entry.sections.size() > 3) {
        // A placeholder section built with the same row layout, so the "..." line matches the real
        // rows. Its checkbox is made INVISIBLE rather than GONE, so the text keeps the same
        // indent.
        Section fake = new Section();
        fake.text = "...";
        fake.setCheckable(true);
        fake.checked = false;

        View row = createChecklistRow(entry, fake);
        row.findViewById(R.id.cb).setVisibility(View.INVISIBLE);

        sectionList.addView(row);
      }

      // With no sections, n stays 0 and the list is hidden; otherwise it is shown.
      sectionList.setVisibility(n == 0? View.GONE : View.VISIBLE);
    }

    private View createChecklistRow(Entry entry, Section s) {

      ViewGroup row = (ViewGroup) getLayoutInflater().inflate(
        R.layout.appwidget_list_item_section, null);

      ImageView cb = row.findViewById(R.id.cb);
      cb.setImageResource(s.checked? R.drawable.appwidget_check_box_small_dark : R.drawable.appwidget_blank_box_small_dark);

      TextView text = row.findViewById(R.id.text);
      text.setText(s.text);
      UIUtils.INSTANCE.applyTextSize(text, entry.getTextSize());

      // Only checked sections change their paint and color. Rows are freshly inflated each time,
      // so unchecked rows keep the layout defaults.
      if(s.checked) {
        text.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        text.setTextColor(getResources().getColor(R.color.textColorWidgetCheckedSection));
      }

      return row;
    }
  }
}
