/*
 * A RecyclerView adapter base that shows a diffed list between one header row and one footer row.
 * AsyncListDiffer computes the changes off the main thread. It reports them through a callback
 * that shifts every position by the header offset, so list index i becomes adapter position i + 1.
 * getItem reverses that shift, and subclasses can override onCurrentListChanged to react after
 * each new list is committed.
 */
package panama.android.notes.support

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

abstract class HeaderFooterListAdapter<T, VH : RecyclerView.ViewHolder> protected constructor(diffCallback: DiffUtil.ItemCallback<T>) : RecyclerView.Adapter<VH>() {
    private val asynclistDiffer: AsyncListDiffer<T>
    open fun submitList(list: List<T>) {
        asynclistDiffer.submitList(list)
    }

    /**
     * Position 0 maps to index -1, and the footer position maps to index size; both return null,
     * which marks them as header and footer.
     */
    protected fun getItem(position: Int): T? = asynclistDiffer.currentList.getOrNull(position - 1)

    override fun getItemCount(): Int = asynclistDiffer.currentList.size + HEADER_OFFSET + FOOTER_OFFSET

    private inner class ExtendedAdapterListUpdateCallback(private val mAdapter: RecyclerView.Adapter<*>, private val mHeaderOffset: Int, private val mFooterOffset: Int) : ListUpdateCallback {

        /**
         * Shifts only by the header size, because the footer comes after every list row and so
         * never moves their positions.
         */
        private fun offsetPosition(originalPosition: Int) = originalPosition + mHeaderOffset

        override fun onInserted(position: Int, count: Int) {
            mAdapter.notifyItemRangeInserted(offsetPosition(position), count)
        }

        override fun onRemoved(position: Int, count: Int) {
            mAdapter.notifyItemRangeRemoved(offsetPosition(position), count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            mAdapter.notifyItemMoved(offsetPosition(fromPosition), offsetPosition(toPosition))
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            mAdapter.notifyItemRangeChanged(offsetPosition(position), count, payload)
        }
    }

    open fun onCurrentListChanged(previousList: List<T>, currentList: List<T>) {}

    companion object {
        const val HEADER_OFFSET = 1
        const val FOOTER_OFFSET = 1
    }

    init {
        // The differ is given this adapter's own offset callback, so every insert, remove, move
        // and change notification arrives already shifted past the header.
        asynclistDiffer = AsyncListDiffer(ExtendedAdapterListUpdateCallback(this, HEADER_OFFSET, FOOTER_OFFSET), AsyncDifferConfig.Builder(diffCallback).build())
        asynclistDiffer.addListListener { previousList, currentList -> onCurrentListChanged(previousList, currentList) }
    }
}
