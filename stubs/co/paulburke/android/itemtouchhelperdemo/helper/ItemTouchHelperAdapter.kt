// Stand-in for co.paulburke's ItemTouchHelper demo helper (sample code, not on any registry),
// written from its callers: the adapter side of drag-and-drop and swipe-to-dismiss.
package co.paulburke.android.itemtouchhelperdemo.helper

interface ItemTouchHelperAdapter {
    /** An item was dragged from one position to another; returns whether it moved. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** An item was swiped away. */
    fun onItemDismiss(position: Int)

    /** The drag or swipe of an item has ended. */
    fun onClearView()
}
