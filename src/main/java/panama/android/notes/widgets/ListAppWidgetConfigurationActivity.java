package panama.android.notes.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import panama.android.notes.R;
import panama.android.notes.model.NavigationItem;
import panama.android.notes.support.Category;
import panama.android.notes.support.CategorySupport;

/**
 * Configuration Activity for the ListAppWidget.
 *
 * First thing the user can do is to choose one of the categories to be display by the list widget.
 *
 */
public class ListAppWidgetConfigurationActivity extends Activity {
    /**
     * Preferences file mapping a widget id, stored as a string key, to the chosen category number.
     * ListAppWidgetProvider reads the same file.
     */
    public static final String PREFS_NAME = "panama.android.notes.widgets.ListWidgetPrefs";
    private int mAppWidgetId;
    private ListView mListView;
    private CategoryListAdapter mListAdapter;
    private Context mContext;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            setCategoryForWidget((Category) mListAdapter.getItem(i));
        }
    };

    public ListAppWidgetConfigurationActivity() {
        super();
        // Starts out invalid, so an intent without a widget id makes onCreate finish.
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Set to CANCELED first, so that leaving without a choice makes the host discard the new
        // widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.appwidget_list_configure);

        List<Category> list = new ArrayList<Category>(CategorySupport.getCategories(mContext));
        // Fake "All notes" Category
        Category category = new Category();
        // -1 is the value updateAppWidget treats as "All notes": it skips the category lookup and
        // shows the generic icon and title.
        category.num = NavigationItem.NUM_ALL_NOTES;
        category.iconDrawable = getResources().getDrawable(R.drawable.nav_all_24);
        category.title = getString(R.string.nav_all_notes_label);
        // Inserted at index 0 so it is the first row.
        list.add(0, category);
        mListAdapter = new CategoryListAdapter(list);
        mListView = findViewById(R.id.listview);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }


    /**
     * The category was chosen by the user. Store it in the preferences with the Appwidget-Id.
     *
     * Also trigger {@link ListAppWidgetProvider#updateAppWidget} to initialize the Widget and set the result
     * for the Widget manager service to RESULT_OK and the new AppWidgetId.
     *
     * @param category Category
     */
    private void setCategoryForWidget(Category category) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // commit() writes synchronously, so the choice is stored before the widget is drawn below.
        prefs.edit().putInt("" + mAppWidgetId, category.num).commit();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The host does not call onUpdate after a configuration activity, so the widget is drawn
        // here directly.
        ListAppWidgetProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId, category.num);

        Intent resultValue = new Intent();
        // RESULT_OK together with the widget id tells the host to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Simple ListAdapter to display the Category rows.
     */
    public class CategoryListAdapter extends BaseAdapter {
        private List<Category> mItems;

        public CategoryListAdapter(List<Category> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is the category number, so the "All notes" row has id -1.
            return mItems.get(i).num;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Reuses convertView. The row layout must have a TextView as its root for both casts.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) getLayoutInflater().inflate(R.layout.item_listwidget_configuration, viewGroup, false);
            }
            Category category = mItems.get(i);
            view.setText(category.title);
            view.setCompoundDrawablesWithIntrinsicBounds(category.iconDrawable, null, null, null);
            return view;
        }
    }

}
