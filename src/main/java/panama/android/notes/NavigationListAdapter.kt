/*
 * Feeds the navigation RecyclerView with a fixed header at position 0 followed by the rows of
 * NavigationItemProvider, shifted by one. Row ids come from each item's num, and the header uses
 * NUM_META_HEADER, so stable ids follow items rather than positions. The selectedNum field marks
 * the highlighted row by num, and any change to it, like refresh, rebinds every row. Row clicks
 * and the categories manage button both hand a NavigationItem to the callback.
 */
package panama.android.notes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView

import javax.inject.Inject

import org.ridcully.onClick

import panama.android.notes.databinding.ItemNavigationBinding
import panama.android.notes.model.NavigationItem
import panama.android.notes.model.NavigationItemProvider
import panama.android.notes.support.UIUtils

class NavigationListAdapter(private val context: Context, private val callback: Consumer<NavigationItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Inject lateinit var navigationItemProvider: NavigationItemProvider

    init {
        App.appComponent.inject(this)
        // Stable ids rely on getItemId giving each row a distinct value, here the header constant
        // or the item num.
        setHasStableIds(true)
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * Selection is stored as an item num, not a position. A full rebind is needed so that the
     * previously selected row also loses its highlight.
     */
    var selectedNum: Int = 0
        set(num) {
            field = num
            notifyDataSetChanged()
        }

    /**
     * The layout resource doubles as the view type, so onCreateViewHolder can inflate viewType
     * directly.
     */
    override fun getItemViewType(position: Int): Int = when(position) {
        0 -> R.layout.item_navigation_header
        else -> R.layout.item_navigation
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {

        R.layout.item_navigation ->
            ItemViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))

        else ->
            Header(LayoutInflater.from(context).inflate(viewType, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header has nothing to bind. For other rows, position 3 binds provider item 2.
        if (position > 0) {
            (holder as ItemViewHolder).bind(navigationItemProvider.getItem(position-1))
        }
    }

    override fun getItemId(position: Int): Long {
        return when (position) {
            0 -> NavigationItem.NUM_META_HEADER.toLong()
            else -> navigationItemProvider.getItem(position-1).num.toLong()
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 provider items give 6 rows: the header plus positions 1 to 5, which map
        // to items 0 to 4.
        return 1 + navigationItemProvider.getItemCount()
    }

    inner class Header(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val views = ItemNavigationBinding.bind(itemView)

        init {
            itemView.onClick { onItemClicked() }
            views.manage.onClick { onManageClicked() }
        }

        fun bind(ni: NavigationItem) {
            views.icon.setImageDrawable(ni.iconDrawable)
            views.icon.visibility = if (ni.iconDrawable != null) View.VISIBLE else View.GONE
            // A titleResId of 0 means there is no string resource, and then title must be non-null
            // or this throws.
            views.title.text = if (ni.titleResId!=0) itemView.context.getString(ni.titleResId)
                              else ni.title!!

            if (ni.num == NavigationItem.NUM_META_CATEGORIES) { // disabled item that shows the manage button
                views.item.isEnabled = false
                views.manage.visibility = View.VISIBLE
            } else {
                views.item.isEnabled = true
                views.manage.visibility = View.GONE
            }

            // Both branches set a background because holders are recycled, so a reused row must
            // not keep another row's highlight.
            if (ni.num == selectedNum) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_state_selected))
            } else {
                itemView.background = UIUtils.getDrawable(context, R.attr.selectableItemBackground)
            }

            // A separator is shown only under the reminders, categories and backup/restore rows.
            val showSeparator = (ni.num == NavigationItem.NUM_REMINDERS
                    || ni.num == NavigationItem.NUM_META_CATEGORIES
                    || ni.num == NavigationItem.NUM_META_BACKUP_RESTORE)
            views.separator.visibility = if (showSeparator) View.VISIBLE else View.GONE
        }

        private fun onItemClicked() {
            val adapterPos = bindingAdapterPosition
            // The position is NO_POSITION while the adapter has pending changes, and a click is
            // ignored then.
            if (adapterPos != RecyclerView.NO_POSITION) {
                // One is subtracted for the header, matching the offset used in onBindViewHolder.
                callback.accept(navigationItemProvider.getItem(adapterPos - 1))
            }
        }

        private fun onManageClicked() {
            // Only the categories row shows this button, so it always reports that item, looked up by
            // num.
            callback.accept(navigationItemProvider.requireItemByNum(NavigationItem.NUM_META_CATEGORIES))
        }
    }
}
