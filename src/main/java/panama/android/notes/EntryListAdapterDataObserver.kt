/*
 * Forwards item insertions and removals on a RecyclerView adapter to the entry list adapter's
 * scroll request, passing the first affected position.
 */
package panama.android.notes

import androidx.recyclerview.widget.RecyclerView

class EntryListAdapterDataObserver(
    private val adapter: OverviewActivity.EntryListAdapter
) : RecyclerView.AdapterDataObserver() {

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
        adapter.requestScrollToPositionIfNeeded(positionStart)

    /**
     * Removals pass the start position as insertions do; itemCount is ignored in both callbacks.
     */
    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
        adapter.requestScrollToPositionIfNeeded(positionStart)

}
