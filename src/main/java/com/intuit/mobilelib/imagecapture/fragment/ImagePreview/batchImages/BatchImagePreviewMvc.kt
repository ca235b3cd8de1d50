/*
 * Declares the contract between the batch image preview screen and its controller. Observers
 * registered through ObservableViewMvc receive the user actions in Listener. The controller drives
 * the screen through the action methods: switching between the stage, crop and reordering views,
 * binding images and the thumbnail list, reporting list changes and setting accessibility text.
 * Nothing here fixes the order of calls. That is left to the implementing view and to the
 * controller that calls it.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages

import android.graphics.Bitmap
import android.graphics.Rect
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.views.ObservableViewMvc
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import java.io.File

/**
 * ImagePreview MVC
 *
 */
interface BatchImagePreviewMvc : ObservableViewMvc<BatchImagePreviewMvc.Listener> {
    //region Listener
    interface Listener {
        //region Callbacks
        fun onDeleteButtonClicked()
        fun onRotateButtonClicked()
        fun onCropButtonClicked()
        /**
         * Delivers the crop quadrilateral the user confirmed, so the listener gets the shape with
         * the event and does not have to query the view.
         */
        fun onCropConfirmButtonClicked(cropQuad:QuadrilateralF)
        fun onGalleryButtonClicked()
        fun onReorderingButtonClicked()
        fun onThumbnailItemClicked(pictureItem: PictureItem)
        fun onCancelButtonClicked()
        fun onSendButtonClicked()
        fun onReorderingDoneButtonClicked()
        fun onReorderingCancelButtonClicked()
        fun onReorderingPreviewImageViewExitButtonClick()
        /**
         * Carries the tapped item together with its index in the reordering list.
         */
        fun onReorderThumbnailItemClicked(pictureItem: PictureItem, position: Int)
        /**
         * Reports a move with the whole list in its new order, not the from and to indexes.
         */
        fun onReorderThumbnailItemMove(pictureItemList: List<PictureItem>)
        //endregion Callbacks
    }
    //endregion Listener

    //region Actions
    fun showBlockingView()
    fun hideBlockingView()
    fun showStageView()
    fun hideStageView()
    fun showReorderingView()
    fun hideReorderingView()
    fun showReorderingPreviewImageView()
    /**
     * The name is spelled "Reodering" here and in two content-description setters below, so
     * implementers and callers must match these exact names.
     */
    fun hideReoderingPreviewImageView()
    fun showCropTopButtonList()
    fun showPreviewTopButtonList()
    fun showProgressBar()
    fun hideProgressBar()

    fun scrollToPosition(index: Int)
    fun smoothScrollToPosition(index: Int)
    /**
     * The Rect and the quadrilateral come in as one Pair, so both must be supplied together.
     */
    fun showCropPoints(cropPoints: Pair<Rect, QuadrilateralF>)
    fun hideCropPoints()

    /**
     * Determine if the cropping controls are visible
     * @return `true` if they're visible, `false` otherwise
     */
    val isCropTopButtonListVisible: Boolean

    /**
     * Retrieve the reordered pictures list from the view
     * @return neatly arranged list of the user's pictures
     */
    fun getReorderedList(): List<PictureItem>

    /**
     * Reload the given picture into the preview
     * @param stageBitmap the new picture
     */
    fun bindStageImage(stageBitmap: Bitmap?)
    /**
     * Overloads of bindStageImage take a raw byte array or a file instead of a Bitmap. Every
     * variant accepts null.
     */
    fun bindStageImage(stageBitmapBytes: ByteArray?)
    fun bindStageImage(stageFile: File?)
    fun bindReorderImagePreviewStage(stageBitmap: Bitmap?)
    fun bindPictureItems(pictureItemList: List<PictureItem>?)

    /**
     * Takes the previous and the new selected position, so an implementation can refresh both
     * thumbnails.
     */
    fun notifyPictureItemSelected(fromPos:Int, toPos: Int)

    fun notifyPictureItemRemoved(position:Int)

    fun notifyPictureItemInserted(pictureItem: PictureItem?)
    fun rotateStageImage(rotation: Int, shouldAnimate: Boolean)
    fun rotateReorderStageImage(rotation: Int, shouldAnimate: Boolean)
    fun setSendButtonNumber(count:Int)
    fun setImagePreviewIVContentDescription(num:Int)
    fun setReoderingPreviewImageViewContentDescription(num:Int)
    fun setReoderingPreviewImageViewCloseBtnContentDescription(num:Int)
    fun setRotateContentDescription(num:Int)

    fun announceAccessibilityReorderingPreviewImageView(num: Int)
    //endregion Actions
}
