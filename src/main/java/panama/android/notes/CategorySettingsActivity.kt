/*
 * Lists the note categories so they can be edited, reordered by dragging, deleted and added. The
 * view model's category list reaches the adapter through submitList. The adapter keeps its own
 * mutable copy. Drag swaps change only that copy, and the whole list goes back to the view model
 * once the drag ends. Edits and new categories go through EditCategoryDialog into
 * insertOrUpdateCategory. A deletion runs only after the user confirms, and its outcome comes back
 * as a toast. itemTouchHelper is assigned in onCreate, and drags from the row handles rely on it.
 */
package panama.android.notes

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.paulburke.android.itemtouchhelperdemo.helper.ItemTouchHelperAdapter
import co.paulburke.android.itemtouchhelperdemo.helper.SimpleItemTouchHelperCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.timetac.appbase.utils.applyWindowInsetsToFAB
import com.timetac.appbase.utils.extendBottomPaddingByWindowInsets
import org.ridcully.onClick
import org.ridcully.onTouch
import panama.android.notes.databinding.ActivityCategorySettingsBinding
import panama.android.notes.databinding.ItemCategorySettingsBinding
import panama.android.notes.dialogs.EditCategoryDialog
import panama.android.notes.model.Category

class CategorySettingsActivity : BaseActivity() {

    companion object {
        const val ACTION_ADD_CATEGORY = "panama.android.notes.ACTION_ADD_CATEGORY"
    }

    inner class CategoryListAdapter : RecyclerView.Adapter<CategoryListAdapter.ViewHolder>(),
        ItemTouchHelperAdapter {

        private var items: MutableList<Category> = ArrayList()

        init {
            setHasStableIds(false)
        }

        fun submitList(categories: List<Category>) {
            // The list is copied, so later swaps never change the list the view model delivered.
            // Every submit redraws the whole list because there is no diffing.
            items = categories.toMutableList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_category_settings, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // getOrNull skips binding when the position falls outside the current list.
            items.getOrNull(position)?.let {
                holder.bind(it)
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onItemDismiss(position: Int) {
            // not possible, only drag
        }

        /**
         * Swapping equals moving only when the two positions are neighbours, as they are while a
         * row is dragged step by step. Dragging A in [A,B,C] to 1 and then to 2 gives [B,A,C] and
         * then [B,C,A]. Returning true accepts the move.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            val tmp = items[fromPosition]
            items[fromPosition] = items[toPosition]
            items[toPosition] = tmp
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        /**
         * The order is saved once, when the drag is released, instead of after each swap.
         */
        override fun onClearView() {
            viewModel.updateCategories(items)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val views: ItemCategorySettingsBinding = ItemCategorySettingsBinding.bind(itemView)

            /**
             * bindingAdapterPosition can be -1 while the holder is detached. getOrNull then
             * returns null, so a click in that state does nothing.
             */
            private fun getItem(): Category? = items.getOrNull(bindingAdapterPosition)

            init {
                itemView.onClick {
                    getItem()?.let(::editCategory)
                }
                views.btDelete.onClick {
                    getItem()?.let(::confirmAndDeleteCategory)
                }
                // A drag starts only on touch-down on the handle. Returning false lets the touch
                // continue to the rest of the view.
                views.handle.onTouch {
                    if (it.action == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(this)
                    }
                    false
                }
            }

            fun bind(category: Category) {
                views.title.text = category.title
                views.title.setCompoundDrawablesRelativeWithIntrinsicBounds(category.iconDrawable, null, null, null)
                // The default category shows its label and has no delete button, so it cannot be
                // deleted from this screen.
                views.lblDefault.visibility = if (category.isDefault) View.VISIBLE else View.GONE
                views.btDelete.visibility = if (category.isDefault) View.GONE else View.VISIBLE
                views.btDelete.tag = category.num
            }
        }
    }

    /**
     * The binding is inflated lazily, on its first use in onCreate.
     */
    private val views by lazy { ActivityCategorySettingsBinding.inflate(layoutInflater) }

    private val listAdapter: CategoryListAdapter = CategoryListAdapter()
    private lateinit var itemTouchHelper: ItemTouchHelper

    private val viewModel: CategorySettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.appComponent.inject(this)

        extendBottomPaddingByWindowInsets(views.listview)

        setContentView(views.root)
        applyWindowInsetsToFAB(views.btAdd)
        views.toolbar.setNavigationOnClickListener { finish() }
        views.btAdd.onClick { addCategory() }

        views.listview.adapter = listAdapter
        views.listview.layoutManager = LinearLayoutManager(this)
        views.listview.setHasFixedSize(true)

        val callback = CategoryTouchHelperCallback(listAdapter)
        // Rows read itemTouchHelper on touch, and they exist only after the adapter attached
        // above, so this assignment comes first.
        itemTouchHelper = ItemTouchHelper(callback).apply { attachToRecyclerView(views.listview) }

        viewModel.categories.observe(this) { categories ->
            listAdapter.submitList(categories)
        }
        viewModel.deleteResult.handle(this, ::handleDeleteResult)
    }

    override fun onResume() {
        super.onResume()

        if (intent?.action == ACTION_ADD_CATEGORY) {
            getIntent().setAction(null) // so the add dialog is only shown once

            addCategory()
        }
    }

    private fun editCategory(category: Category) {
        val dialog = EditCategoryDialog.newInstance(category) {
            // The category as it was and the dialog's result are both handed to the view model.
            viewModel.insertOrUpdateCategory(category, it)
        }
        dialog.show(supportFragmentManager, "edit_category")
    }

    private fun confirmAndDeleteCategory(category: Category) {
        // Cancel passes a null listener and only closes the dialog. Only the delete button deletes
        // the category.
        MaterialAlertDialogBuilder(this)
            .setTitle(category.title)
            .setMessage(R.string.categories_delete_dialog_message)
            .setNegativeButton(R.string.general_cancel_action, null)
            .setPositiveButton(R.string.general_delete_action) { _, _ ->
                viewModel.deleteCategory(category)
            }
            .show()
    }

    private fun addCategory() {
        // A new category with num -1 and the general preset colour uses the same dialog and save
        // path as an edit.
        val category = Category()
        category.num = -1
        category.color = resources.getColor(R.color.preset_category_general)
        editCategory(category)
    }

    /**
     * A null result shows nothing. True shows the success toast and false shows the failure toast.
     */
    private fun handleDeleteResult(result: Boolean?) {
        result?.let {
            if (result) showToast(R.string.categories_delete_succeeded_message)
            else showToast(R.string.categories_delete_failed_message)
        }
    }

    /**
     * Long-press dragging and swiping are both off, so a drag can start only from the handle and
     * onItemDismiss is never reached.
     */
    private inner class CategoryTouchHelperCallback(adapter: ItemTouchHelperAdapter) : SimpleItemTouchHelperCallback(adapter) {
        override fun isLongPressDragEnabled(): Boolean = false
        override fun isItemViewSwipeEnabled(): Boolean = false
    }
}
