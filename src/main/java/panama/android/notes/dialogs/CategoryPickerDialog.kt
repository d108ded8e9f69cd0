/*
 * Shows a list dialog of all categories from CategoryRepository and reports the tapped one to a
 * callback before dismissing. The companion factory stores the initial category and callback in
 * plain fields, so onCreate checks whether the callback is present in case the framework rebuilt
 * the fragment without the factory. onCreateDialog builds the inner adapter, which reads the
 * category list, and wires row clicks to the callback.
 */
package panama.android.notes.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

import panama.android.notes.App
import panama.android.notes.R
import panama.android.notes.databinding.DialogListPickerBinding
import panama.android.notes.model.Category
import panama.android.notes.model.CategoryRepository
import panama.android.notes.support.closeIfRecreatedWithoutListener

class CategoryPickerDialog : DialogFragment() {
    companion object {
        /**
         * Both values live only in fields, not in fragment arguments, so an instance the framework
         * recreates has neither.
         */
        fun newInstance(initialCategory: Category, listener: (Category) -> Unit): CategoryPickerDialog {
            val dialog = CategoryPickerDialog()
            dialog.initialCategory = initialCategory
            dialog.listener = listener
            return dialog
        }
    }

    init {
        // Runs at construction, so categoryRepository is set before onCreateDialog creates the
        // adapter that reads it.
        App.appComponent.inject(this)
    }

    @Inject
    lateinit var categoryRepository: CategoryRepository

    private lateinit var views: DialogListPickerBinding
    private lateinit var adapter: CategoryListAdapter

    private lateinit var initialCategory: Category
    private lateinit var listener: (category: Category) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        closeIfRecreatedWithoutListener(::listener.isInitialized)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        views = DialogListPickerBinding.inflate(layoutInflater)
        adapter = CategoryListAdapter(initialCategory)
        views.listview.adapter = adapter
        // The callback runs before dismissing; position i indexes the adapter's list directly, so
        // row 0 yields the first category returned by getAll.
        views.listview.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            listener(adapter.getItem(i))
            dialog?.dismiss()
        }

        return MaterialAlertDialogBuilder(requireContext())
                .setCancelable(true)
                .setTitle(R.string.notes_select_category_dialog_title)
                .setView(views.root)
                .create()
    }

    private inner class CategoryListAdapter(private val initialCategory: Category) : BaseAdapter() {
        /**
         * Fetched once per adapter; count, items and ids all index this same list.
         */
        private val categories = categoryRepository.getAll()

        override fun getCount(): Int {
            return categories.size
        }

        override fun getItem(position: Int): Category {
            return categories[position]
        }

        override fun getItemId(position: Int): Long {
            return categories[position].num.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when it is a TextView, otherwise inflates the row layout with
            // attachToRoot false because the ListView adds the view itself.
            val textView: TextView = convertView as? TextView ?: (layoutInflater.inflate(R.layout.item_categorypicker, parent, false) as TextView)

            val category = getItem(position)
            textView.text = category.title
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(category.iconDrawable, null, null, null)

            return textView
        }
    }
}
