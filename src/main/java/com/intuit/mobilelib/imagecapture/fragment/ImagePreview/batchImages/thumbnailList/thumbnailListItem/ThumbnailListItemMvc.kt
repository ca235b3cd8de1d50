package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem

import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.views.ObservableViewMvc

/**
 * View for one thumbnail in the batch strip; tapping it reports the bound pictureItem without a
 * position.
 */
interface ThumbnailListItemMvc : ObservableViewMvc<ThumbnailListItemMvc.Listener> {
    interface Listener {
        /**
         * Invoked when the item in the list has been selected.
         *
         * @param pictureItem The pictureItem for the thumbnail associated with the list item.
         */
        fun onThumbnailClicked(pictureItem: PictureItem)
    }

    /**
     * Set the pictureItem's thumbnail image.
     *
     * @param pictureItem The pictureItem associated with this list item.
     */
    fun bindThumbnail(pictureItem: PictureItem)
    /**
     * Toggle the highlight marking the current thumbnail.
     */
    fun setNotSelectedColor()
    fun setSelectedColor()
    fun setContentDescription(num: Int)
}
