/*
 * Turns SearchView's two-callback listener into one callback for query text. The init block
 * installs its own OnQueryTextListener, so a later call to setOnQueryTextListener would replace it
 * and the OnQueryChangeListener would stop hearing changes.
 */
package panama.android.notes.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SearchView

/**
 * Search action view of the overview and the widget configuration: every change of the query text
 * goes to one [OnQueryChangeListener]; submitting only drops the focus (hides the keyboard).
 */
class CustomSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.searchViewStyle
) : SearchView(context, attrs, defStyleAttr) {

    fun interface OnQueryChangeListener {
        fun onQueryChange(query: String)
    }

    private var queryChangeListener: OnQueryChangeListener? = null

    init {
        setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                clearFocus()
                // Returning true tells SearchView the submit was handled, so it takes no default
                // search action.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null text is passed on as an empty string.
                queryChangeListener?.onQueryChange(newText ?: "")
                return true
            }
        })
    }

    fun setOnQueryChangeListener(listener: OnQueryChangeListener?) {
        queryChangeListener = listener
    }

    override fun getQuery(): String = super.getQuery()?.toString() ?: ""
}
