package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList

/**
 * What SimpleItemTouchHelperCallback tells the list while a thumbnail is dragged (adapter positions).
 */
interface ItemTouchHelperAdapter {
    /** One step of a drag; true when the item was moved. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** A step of a drag that has been done. */
    fun onItemMoved(fromPos: Int, toPos: Int)

    fun onItemDismiss(position: Int)

    fun onItemHeld(position: Int, isBeingHeld: Boolean)

    fun positionOfCurrentItem(position: Int, isCurrentlyActive: Boolean)
}
