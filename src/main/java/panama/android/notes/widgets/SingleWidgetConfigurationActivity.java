/*
 * Lets the user pick a single note entry for a home-screen widget and returns the choice to the
 * widget host. onCreate reads the widget id and finishes at once if it is missing. Otherwise it
 * builds a list fed by the view model's entries, filter and compact-mode LiveData. The menu and
 * search view write sort order, grouping, compact mode and query into the view model, and filter
 * changes come back through applyFilters. Tapping an entry saves the configuration, returns
 * RESULT_OK with the widget id and finishes.
 */
package panama.android.notes.widgets;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import panama.android.notes.AbstractEntryListAdapter;
import panama.android.notes.App;
import panama.android.notes.BaseActivity;
import panama.android.notes.R;
import panama.android.notes.customviews.CustomSearchView;
import panama.android.notes.model.EntriesFilter;
import panama.android.notes.model.Entry;

public class SingleWidgetConfigurationActivity extends BaseActivity {

  @BindView(R.id.listview)
  RecyclerView mListView;
  private SingleWidgetConfigurationViewModel mViewModel;
  private CustomSearchView mSearchView;
  private MenuItem mSearchMenuItem;
  /**
   * Starting from the invalid id means a launch without the extra ends in the bail-out below.
   */
  private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  private EntryListAdapter mEntryListAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set the result to CANCELED.  This will cause the widget host to cancel
    // out of the widget placement if the user presses the back button.
    setResult(RESULT_CANCELED);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mAppWidgetId = extras.getInt(
          AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    // If they gave us an intent without the widget id, just bail.
    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      // The result is still RESULT_CANCELED here, and the return skips injection and layout setup,
      // so mListView and mViewModel stay null.
      finish();
      return;
    }

    App.appComponent.inject(this);
    setContentView(R.layout.activity_singlewidget_configuration);
    // Binding must follow setContentView, because mListView is looked up by R.id.listview in the
    // inflated layout.
    ButterKnife.bind(this);

    setSupportActionBar(findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

    // Setup RecyclerView / List
    mEntryListAdapter = new EntryListAdapter();
    mListView.setAdapter(mEntryListAdapter);
    mListView.setLayoutManager(new LinearLayoutManager(this));
    mListView.setHasFixedSize(true);

    // Setup ViewModel
    mViewModel = ViewModelProviders.of(this).get(SingleWidgetConfigurationViewModel.class);
    // submitList hands the new list to the adapter, which later calls onCurrentListChanged; that
    // is where a requested scroll-to-top happens.
    mViewModel.getEntries().observe(this, entries -> mEntryListAdapter.submitList(entries));
    mViewModel.getFilter().observe(this, this::applyFilters);
    // notifyDataSetChanged rebinds every row in the new mode; invalidateOptionsMenu re-runs
    // onPrepareOptionsMenu, which reads the compact flag from prefs, not from this value.
    mViewModel.getDisplayCompact().observe(this, compact -> {
      mEntryListAdapter.notifyDataSetChanged();
      invalidateOptionsMenu();
    });
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.activity_singlewidget_configuration, menu);

    mSearchMenuItem = menu.findItem(R.id.menu_search);
    // The menu's search item must declare a CustomSearchView as its action view, or this cast
    // fails.
    mSearchView = (CustomSearchView) mSearchMenuItem.getActionView();
    mSearchView.setSubmitButtonEnabled(false);

    // Forward query changes to the view model
    mSearchView.setOnQueryChangeListener(s -> mViewModel.setSearchQuery(s));

    // Setup / hide / show search-menu
    mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // Hide the sort order menu while search is active
        menu.findItem(R.id.menu_sortorder).setVisible(false);
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Rebuild the menu after search is closed
        invalidateOptionsMenu();
        return true;
      }
    });

    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // This runs again after each invalidateOptionsMenu, so the menu always reflects the latest
    // filter value.
    EntriesFilter filter = mViewModel.getFilter().getValue();

    MenuItem sortOrder = menu.findItem(R.id.menu_sortorder);
    MenuItem groupByCategory = menu.findItem(R.id.menu_group_by_category);
    MenuItem displayCompact = menu.findItem(R.id.menu_display_overview_compact);

    sortOrder.setVisible(true);
    // Manual order rules out grouping: with SORT_ORDER_MANUAL the group item is disabled and
    // unchecked even when isGroupByCategory is true.
    boolean sortOrderManually = filter.getSortOrder() == EntriesFilter.SORT_ORDER_MANUAL;

    // The sort order is an index into SORT_ORDER_ITEMS; that entry supplies both the toolbar icon
    // and the id of the submenu item to check.
    sortOrder.setIcon(EntriesFilter.Companion.getSORT_ORDER_ITEMS()[filter.getSortOrder()].getIconResId());
    menu.findItem(EntriesFilter.Companion.getSORT_ORDER_ITEMS()[filter.getSortOrder()].getMenuItemId()).setChecked(true);

    groupByCategory.setEnabled(!sortOrderManually);
    groupByCategory.setChecked(!sortOrderManually && filter.isGroupByCategory());

    displayCompact.setChecked(getPrefs().isDisplayOverviewCompact());

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Sort and toggle cases only update the view model; the resulting filter change reaches
    // applyFilters, which rebuilds the menu.
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up closes with the RESULT_CANCELED set in onCreate, so the host drops the widget.
        finish();
        return true;
      case R.id.menu_sortorder_manually:
        // These sort orders must match the positions in EntriesFilter.SORT_ORDER_ITEMS that
        // onPrepareOptionsMenu reads back.
        mViewModel.setSortOrder(EntriesFilter.SORT_ORDER_MANUAL);
        return true;
      case R.id.menu_sortorder_alphabetically:
        mViewModel.setSortOrder(EntriesFilter.SORT_ORDER_ALPHABETICALLY);
        return true;
      case R.id.menu_sortorder_created:
        mViewModel.setSortOrder(EntriesFilter.SORT_ORDER_CREATED_AT);
        return true;
      case R.id.menu_sortorder_modified:
        mViewModel.setSortOrder(EntriesFilter.SORT_ORDER_MODIFIED_AT);
        return true;
      case R.id.menu_sortorder_reminder:
        mViewModel.setSortOrder(EntriesFilter.SORT_ORDER_REMIND_AT);
        return true;
      case R.id.menu_group_by_category:
        mViewModel.toggleGroupByCategory();
        return true;
      case R.id.menu_display_overview_compact:
        mViewModel.toggleDisplayOverviewCompact();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Intents without an action are ignored entirely, not passed to the superclass.
    if (intent.getAction() == null) return;

    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String searchQuery = intent.getStringExtra(SearchManager.QUERY);
      // The query goes to the view model; collapsing then fires onMenuItemActionCollapse, which
      // rebuilds the menu.
      mViewModel.setSearchQuery(searchQuery);

      // Collapse SearchView to reveal result
      mSearchMenuItem.collapseActionView();

    } else {
      super.onNewIntent(intent);
    }
  }

  /**
   * Clicks reach here only through ViewHolder.onItemClicked, with an entry at a valid adapter
   * position.
   */
  private void onEntrySelected(Entry entry) {
    // Save configuration
    mViewModel.saveConfiguration(mAppWidgetId, entry);

    // Set result and finish activity
    Intent resultValue = new Intent();
    // The widget host expects the widget id echoed back in the result before it accepts the
    // placement.
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    setResult(RESULT_OK, resultValue);
    finish();
  }

  private void applyFilters(EntriesFilter filter) {
    // If the search-action-view is expanded, check for search filter updates
    if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
      String currentQueryInViewModel = filter.getSearchQuery();
      String currentQueryInSearchView = mSearchView.getQuery();
      // The search view is written only when the texts differ, for example after a query arrives
      // through ACTION_SEARCH; while typing, the two already match and the view is left alone.
      if (!ObjectsCompat.equals(currentQueryInViewModel, currentQueryInSearchView)) {
        mSearchView.setQuery(currentQueryInViewModel, false);
      }
    } else {
      // Refresh menu to show new-/active-icons
      invalidateOptionsMenu();
    }

    // This only sets a flag; the actual scroll waits for the next list change in
    // onCurrentListChanged.
    mEntryListAdapter.requestScrollToTop();
  }

  public class EntryListAdapter extends AbstractEntryListAdapter<EntryListAdapter.ViewHolder> {
    /**
     * Set by requestScrollToTop and cleared after one list change, so each request scrolls once.
     */
    private boolean mScrollToTopRequested;

    /**
     * The no-argument Handler uses the looper of the thread that creates the adapter, here the
     * main thread in onCreate.
     */
    private Handler mHandler = new Handler();

    EntryListAdapter() {
      // Fills the fields that AbstractEntryListAdapter declares, through
      // SingleWidgetConfigurationActivity_EntryListAdapter_MembersInjector.
      App.appComponent.inject(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // attachToRoot is false because the RecyclerView adds the row itself.
      View view = getLayoutInflater().inflate(R.layout.item_overview, parent, false);
      return new ViewHolder(view);
    }

    public void requestScrollToTop() {
      mScrollToTopRequested = true;
    }

    @Override
    public void onCurrentListChanged(@NonNull List<Entry> previousList, @NonNull List<Entry> currentList) {
      if (mScrollToTopRequested) {
        // Wait for running item animations to finish before scrolling
        mListView.getItemAnimator().isRunning(() -> mHandler.postDelayed(
            () -> mListView.scrollToPosition(0), 100));
        mScrollToTopRequested = false;
      }
    }

    class ViewHolder extends AbstractEntryListAdapter.ViewHolder {
      public ViewHolder(View view) {
        super(view, getLayoutInflater());
        // Binding the holder runs its ViewBinding, which puts the onItemClicked listener on the
        // row's root view.
        ButterKnife.bind(this, view);
      }

      @OnClick
      void onItemClicked() {
        int position = getAdapterPosition();
        // getAdapterPosition is NO_POSITION when the row was removed or a layout is pending; such
        // clicks are ignored.
        if (position != RecyclerView.NO_POSITION) {
          onEntrySelected(getItem(position));
        }
      }
    }
  }
}
