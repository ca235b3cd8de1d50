/*
 * Tells ItemTouchHelper which thumbnails may be dragged and where they may land, and passes each
 * drag event on to the adapter as positions. In a vertical list, position 0 can't be picked up or
 * dropped on; horizontal lists have no such item.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to reorder the thumbnails in every direction; no swipe. In the vertical grid the first row is
 * the header, which neither moves nor takes a drop.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter, private val orientation: Int) :
    ItemTouchHelper.Callback() {

    private fun isHeader(viewHolder: RecyclerView.ViewHolder) =
        orientation == RecyclerView.VERTICAL && viewHolder.adapterPosition == 0

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Flags of 0 mean this item can be neither dragged nor swiped.
        if (isHeader(viewHolder)) return 0
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        // A swipe direction of 0 turns swiping off for every other item too.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun isItemViewSwipeEnabled() = false

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        !isHeader(target)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)

    override fun onMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int,
                         target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        adapter.onItemMoved(fromPos, toPos)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // A release comes through as a null holder with the idle state, which this skips;
        // clearView reports the release instead.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.onItemHeld(viewHolder.adapterPosition, true)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onItemHeld(viewHolder.adapterPosition, false)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // Runs on each frame the item is drawn while dragged or settling, so the adapter hears the
        // position repeatedly, with isCurrentlyActive false once the finger is up.
        adapter.positionOfCurrentItem(viewHolder.adapterPosition, isCurrentlyActive)
    }
}
