package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.reorderThumbnailListItem

import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.views.ObservableViewMvc

/**
 * View for one thumbnail in the reorder list; listeners receive the bound pictureItem and its
 * stored position when it is tapped.
 */
interface ReorderThumbnailListItemMvc : ObservableViewMvc<ReorderThumbnailListItemMvc.Listener> {
    interface Listener {
        /**
         * Invoked when the item in the list has been selected.
         *
         * @param pictureItem The pictureItem for the thumbnail associated with the list item.
         * @param position    The position of the pictureItem in the list.
         */
        fun onReorderThumbnailItemClicked(pictureItem: PictureItem, position: Int)
    }

    /**
     * Set the pictureItem's thumbnail image and store its position.
     *
     * @param pictureItem The pictureItem associated with this list item.
     * @param position    The position of the pictureItem in the list.
     */
    fun bindThumbnail(pictureItem: PictureItem, position: Int)

    /**
     * Describe the list items position for accessibility purposes.
     *
     * @param fromPos The position of the item before an accessible move.
     * @param toPos   The position of the item after an accessible move.
     */
    fun accessibilityFromPosAtoB(fromPos: Int, toPos: Int)
    fun setItemDescription(num: Int)
    /**
     * Switch the item between its raised, enlarged highlighted look and its normal look.
     */
    fun setSelectedColor()
    fun setNotSelectedColor()
}
