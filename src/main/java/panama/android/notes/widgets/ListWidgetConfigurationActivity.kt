/*
 * Screen that configures a list widget. It reads the widget id from the launching intent, fills
 * two spinners with categories and sort orders, and passes each selection to the view model. It
 * also binds the two checkboxes to the view model, and the view model decides whether grouping by
 * category is allowed. OK saves the configuration through the view model under the widget id and
 * returns RESULT_OK with that id. Every other exit leaves RESULT_CANCELED.
 */
package panama.android.notes.widgets

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import org.ridcully.onClick
import panama.android.notes.BaseActivity
import panama.android.notes.R
import panama.android.notes.databinding.ActivityListwidgetConfigurationBinding
import panama.android.notes.model.Category
import panama.android.notes.model.EntriesFilter
import panama.android.notes.model.EntriesFilter.SortOrderItem

class ListWidgetConfigurationActivity : BaseActivity() {
    private val views by lazy { ActivityListwidgetConfigurationBinding.inflate(layoutInflater) }

    private var appWidgetId = 0
    private val viewModel by viewModels<ListWidgetConfigurationViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before anything else, so the back button or an early finish reports cancellation to
        // the widget host, which then does not add the widget.
        setResult(RESULT_CANCELED)

        // A missing extras bundle and a missing key both end up as INVALID_APPWIDGET_ID.
        appWidgetId = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // Without a valid id there is nothing to configure, so the activity closes before the
        // layout is inflated.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        setContentView(views.root)
        setSupportActionBar(views.toolbar)

        views.category.adapter = CategoryAdapter()
        views.sortorder.adapter = SortOrderAdapter()
        // A Spinner also reports its first selection through this listener once it is laid out, so
        // the view model gets position 0 even if the user never touches the spinner.
        views.category.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onCategorySelected()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        views.sortorder.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onSortOrderSelected()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        views.btOk.onClick { setCategoryForWidget() }
        views.btCancel.onClick { cancel() }

        viewModel.groupByCategory.bind(this, views.cbGroupByCategory)
        viewModel.displayCompact.bind(this, views.cbDisplayCompact)
        // Each change to the allowed state enables or disables the grouping checkbox and clears it
        // when not allowed.
        viewModel.groupByCategoryAllowed.observe(this, this::applyGroupByCategoryAllowed)
    }

    /**
     * Enables the group-by-category checkbox only when allowed, unchecking it otherwise.
     */
    internal fun applyGroupByCategoryAllowed(allowed: Boolean) {
        views.cbGroupByCategory.isEnabled = allowed
        if (!allowed) {
            views.cbGroupByCategory.isChecked = false
        }
    }

    private fun onCategorySelected() {
        // The cast holds only because CategoryAdapter.getItem returns Category objects.
        viewModel.setSelectedCategory(views.category.selectedItem as Category)
    }

    fun onSortOrderSelected() {
        // The cast relies on SortOrderAdapter serving items from EntriesFilter.SORT_ORDER_ITEMS.
        viewModel.setSelectedSortOrder(views.sortorder.selectedItem as SortOrderItem)
    }

    private fun setCategoryForWidget() {
        // The configuration is stored under appWidgetId before the OK result is set and the screen
        // closes.
        viewModel.saveConfiguration(appWidgetId)
        val result = Intent()
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, result)
        finish()
    }
    
    private fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Populates the category chooser with all available categories. 
     */
    private inner class CategoryAdapter : BaseAdapter() {
        /**
         * Count, items and ids are read from viewModel.categories on each call, so they follow
         * that list as it is at the time. The item id is the category's num, not its position.
         */
        override fun getCount() = viewModel.categories.size

        override fun getItem(position: Int): Any = viewModel.categories[position]

        override fun getItemId(position: Int): Long = viewModel.categories[position].num.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled convertView is reused when given; the item layout's root must be a
            // TextView or the cast throws.
            val view = (convertView ?: layoutInflater.inflate(R.layout.item_categorypicker, parent, false)) as TextView
            val category = getItem(position) as Category
            view.text = category.title
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(category.iconDrawable, null, null, null)
            return view
        }
    }

    private inner class SortOrderAdapter : BaseAdapter() {
        override fun getCount(): Int {
            // Items come from the static list in EntriesFilter, so the position doubles as a
            // stable item id.
            return EntriesFilter.SORT_ORDER_ITEMS.size
        }

        override fun getItem(position: Int): Any {
            return EntriesFilter.SORT_ORDER_ITEMS[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = (convertView ?: layoutInflater.inflate(R.layout.item_sortorderpicker, parent, false)) as TextView
            val sortOrder = getItem(position) as SortOrderItem
            // The icon is loaded again from its resource id on every getView call.
            val icon = ContextCompat.getDrawable(this@ListWidgetConfigurationActivity, sortOrder.iconResId)
            view.setText(sortOrder.nameResId)
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
            return view
        }
    }
}
