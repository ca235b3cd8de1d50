/*
 * Runs the batch image preview screen, where the user browses captured pages, crops, rotates,
 * deletes, reorders and adds gallery images before sending them as a PDF or as a list of image
 * ids. The class listens to the view, the batch image use case and the gallery use case, and all
 * changes to images go through the use case. UI redraws follow its callbacks, such as
 * onSavedImagesLoaded, onSaveBitmapDone and onFileSubmitted. State lives in three places: the
 * selection in the isSelected flags of the use case's PictureItem list, crop mode in which button
 * bar the view shows, and the screen state in the ViewModel, which lets onSavedImagesLoaded
 * restore reordering after the view is recreated.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager
import com.intuit.mobilelib.imagecapture.batch.BatchSelectedFromGalleryUseCase
import com.intuit.mobilelib.imagecapture.batch.ImageListBatchCaptureListener
import com.intuit.mobilelib.imagecapture.batch.PDFBatchCaptureListener
import com.intuit.mobilelib.imagecapture.batch.PdfManager
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchImagesUseCase
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.common.ContextUtils
import com.intuit.mobilelib.imagecapture.common.CropPointHelper
import com.intuit.mobilelib.imagecapture.common.DialogHelper
import com.intuit.mobilelib.imagecapture.common.SelectedFromGalleryHandler
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import com.intuit.mobilelib.imagecapture.crop.ICImageView
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewController

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Implements the listener interfaces of the view, both use cases and the gallery handler, so this
 * one object receives every callback. It must be registered on the view and the use case before
 * those callbacks can arrive.
 */
internal class ImagePreviewBatchImageController(
    context: Context,
    fragment: Fragment,
    mvcFactory: ViewMvcFactory,
    val readWriteBatchImagesUseCase: ReadWriteBatchImagesUseCase,
    val cropPointHelper: CropPointHelper,
    val selectedFromGalleryUseCase: BatchSelectedFromGalleryUseCase,
    val imageCaptureConfig: ImageCaptureConfig,
    val utils: Utils,
    val contextUtils: ContextUtils,
    val analyticsLogger: ImageCaptureAnalyticsLogger,
    val imageCaptureAnalyticsLogger: ImageCaptureAnalyticsLogger,
    val constants: Constants,
    val dialogHelper: DialogHelper,
    viewModel: ViewModel
) : ImagePreviewController(context,fragment,mvcFactory),
    ReadWriteBatchImagesUseCase.Listener, BatchImagePreviewMvc.Listener,
    SelectedFromGalleryHandler.Listener, BatchSelectedFromGalleryUseCase.Listener {

    /**
     * Assigned in onCreateView, so any handler that runs before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imagePreviewMvc: BatchImagePreviewMvc
    /**
     * The constructor argument must be an ImagePreviewBatchImageControllerViewModel, or
     * construction fails with ClassCastException.
     */
    private val viewModel = viewModel as ImagePreviewBatchImageControllerViewModel

    /**
     * Computed from imagePreviewListener on first use and then kept, so a listener set or swapped
     * after that first read does not change the PDF or image-list choice.
     */
    private val isPDFDoc: Boolean by lazy {
        imagePreviewListener is PDFBatchCaptureListener
    }

    /**
     * Returns true when free storage is below Constants.LOW_STORAGE_LIMIT_IN_MB, after showing a
     * dialog that can cancel the capture or open the storage settings. Callers stop their action
     * on true.
     */
    private fun checkLowStorageAndShowAlert(): Boolean
    {
        if(utils.getRemainingStorageInMB() < Constants.LOW_STORAGE_LIMIT_IN_MB) {
            dialogHelper.showLowStorageWarning({
                imagePreviewListener?.onImageCaptureCancel()
            }, {
                requireActivity().startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
            })
            return true
        }
        return false
    }

    /**
     * Used both to regenerate one image's final output and to build every final image on send, so
     * PDF and image-list batches get their own target sizes.
     */
    private fun getTargetImageResolution(): Int
    {
        return  if(isPDFDoc) imageCaptureConfig.getTargetImageResolutionForPDF() else imageCaptureConfig.getTargetImageResolution()
    }

    /**
     * Leaves crop mode by swapping the button bars back and rebinding the stage to the stored
     * CROPPED image of the selected item, replacing the uncropped raw preview that showCropMode
     * bound. If no item is selected or the load fails, the stage keeps its current bitmap.
     */
    private fun hideCropMode()
    {
        imagePreviewMvc.showPreviewTopButtonList()
        imagePreviewMvc.hideCropPoints()
        val pictureItem = getCurrentSelectedThumbnailItem()
        val originalImageResult = pictureItem?.key?.let {
                readWriteBatchImagesUseCase.loadImageById(it,
                    BatchImagesContentManager.ImageType.CROPPED)
            }
        if(originalImageResult?.success==true) {
            val bitmap = originalImageResult.bitmap
            imagePreviewMvc.bindStageImage(bitmap)
        }
    }


    /**
     * Crop mode is not stored as a flag. The visibility of the crop button bar in the view is the
     * only record of it.
     */
    private fun isInCroppingMode(): Boolean
    {
        return imagePreviewMvc.isCropTopButtonListVisible
    }

    /**
     * Clears the old selection before setting the new one. Otherwise the first-match lookup could
     * return the newly selected item and clear it. The content description is 1-based, so the item
     * at index 2 is announced as 3.
     */
    private fun setThumbnailItemSelected(pictureItem: PictureItem){
        val selectedItem = getCurrentSelectedThumbnailItem()
        selectedItem?.isSelected = false
        pictureItem.isSelected = true
        imagePreviewMvc.setImagePreviewIVContentDescription(getCurrentSelectedItemIndex() + 1)
        imagePreviewMvc.setRotateContentDescription(pictureItem.rotation)
    }

    /**
     * Scans the use case's list and returns the index of the first selected item, or -1 when none
     * is selected or the list is empty.
     */
    fun getCurrentSelectedItemIndex(): Int
    {
        getCurrentThumbnailList().forEachIndexed { index, pictureItem ->
            if (pictureItem.isSelected) {
                return index
            }
        }
        return -1
    }

    /**
     * Returns the first selected item, or null, by the same scan as getCurrentSelectedItemIndex.
     */
    fun getCurrentSelectedThumbnailItem(): PictureItem?
    {
        getCurrentThumbnailList().forEach { pictureItem ->
            if (pictureItem.isSelected) {
                return pictureItem
            }
        }
        return null
    }

    /**
     * Reads the list from the use case on every call, so results reflect deletions and reorders
     * made there at once.
     */
    fun getCurrentThumbnailList(): List<PictureItem> = readWriteBatchImagesUseCase.getImageList()

    private fun showCropMode()
    {
        // Binds the raw, uncropped bytes so the user can move the crop corners over the whole
        // image. If the bytes fail to load or cannot be decoded, the crop bar is never shown and
        // the screen stays in preview mode.
        getCurrentSelectedThumbnailItem()?.let {
            val imageByteList = readWriteBatchImagesUseCase.loadImageByteArrayById(it.key,
                BatchImagesContentManager.ImageType.RAWBYTE)
            if(imageByteList.success)
            {
                val bitmap = imageByteList.byteArray?.let {utils.scaleToLowerResolutionForEnhancingPerformance(it,2000000)}
                if (bitmap != null) {
                    imagePreviewMvc.showCropTopButtonList()
                    it.cropPoints?.let {cropPoints ->
                        imagePreviewMvc.showCropPoints(cropPoints)
                    }
                    imagePreviewMvc.bindStageImage(bitmap)
                }
            }
        }
    }

    /**
     * Builds the final output from the raw bytes with the item's current crop points, rotation and
     * target resolution, off the calling thread through utils.runAsync. The old CROPPEDRAWBYTE is
     * deleted only when a new output was produced, so a null result keeps the previous one.
     */
    private fun updateFinalCroppedOutputImageAsync(rawImageByteArray: ByteArray?, pictureItem: PictureItem ){
        utils.runAsync {
            val croppedByte = utils.generateFinalImageOutput(
                rawImageByteArray,
                pictureItem.cropPoints,
                pictureItem.rotation.toFloat(),
                getTargetImageResolution(),
                "None"
            )
            if(croppedByte != null) {
                readWriteBatchImagesUseCase.deleteImageOfType(pictureItem.key,BatchImagesContentManager.ImageType.CROPPEDRAWBYTE)
                readWriteBatchImagesUseCase.saveCroppedByteAsync(pictureItem.key,croppedByte)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick for the PHOTO_GALLERY request code is handled. The progress bar
        // shown here is hidden by onGalleryImageFileReady, onFormatNotSupported or
        // onPhotoNotDownloaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == constants.PHOTO_GALLERY) {
                imagePreviewMvc.showProgressBar()
                // Registered before the image is handed over, so the gallery use case's result
                // callbacks reach this controller.
                selectedFromGalleryUseCase.registerListener(this)

                if (imagePreviewListener!= null)
                {
                    // Both branches pass the picked URI, differing only in the flag, which equals
                    // isPDFDoc.
                    if(isPDFDoc) {
                        val rawPhotoUri = data?.data!!
                        selectedFromGalleryUseCase.handleSelectedImage(rawPhotoUri,true)
                    } else{
                        val rawPhotoUri = data?.data!!
                        selectedFromGalleryUseCase.handleSelectedImage(rawPhotoUri,false)
                    }
                }
            }
        }
    }

    /**
     * Returns true to consume the back press while cropping, so back first leaves crop mode
     * instead of leaving the screen.
     */
    override fun onBackPressed(): Boolean {
        if(isInCroppingMode()) {
            hideCropMode()
            return true
        }
        return false
    }

    /**
     * Outside crop mode, cancel asks the listener for a retake. Inside crop mode, it only discards
     * the crop edit.
     */
    override fun onCancelButtonClicked() {
        if(!isInCroppingMode())
            imagePreviewListener?.onImagePicRetake()
        else
            hideCropMode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        imagePreviewMvc = viewMvcFactory.getBatchImagePreviewMvc(container)
        imagePreviewMvc.registerListener(this)
        // The flag lives in the ViewModel, so the portrait lock is applied on the first view
        // creation only and not again after a configuration change. Later screens set their own
        // locks through onSavedImagesLoaded.
        if(viewModel.firstTimeLoadingPreview)
        {
            viewModel.firstTimeLoadingPreview = false
            setLockPortraitOrientation()
        }
        return imagePreviewMvc.rootView
    }

    /**
     * Toggles crop mode before the storage check, so a low-storage alert still leaves the mode
     * switched. Only the scroll is skipped. If nothing is selected, indexOf(null) gives -1.
     */
    override fun onCropButtonClicked() {
        if(isInCroppingMode())
            hideCropMode()
        else
            showCropMode()
        if(checkLowStorageAndShowAlert())
            return
        val index = getCurrentThumbnailList().indexOf(getCurrentSelectedThumbnailItem())
        imagePreviewMvc.smoothScrollToPosition(index)
    }

    override fun onCropConfirmButtonClicked(cropQuad: QuadrilateralF) {
        getCurrentSelectedThumbnailItem()?.let {
            // Keeps the first component of the stored crop points and replaces the second with the
            // confirmed quad. When cropPoints is null it stays null.
            it.cropPoints = it.cropPoints?.copy(second = cropQuad)
            val imageByteList = readWriteBatchImagesUseCase.loadImageByteArrayById(it.key,BatchImagesContentManager.ImageType.RAWBYTE)
            if(imageByteList.success) {
                val bitmap = imageByteList.byteArray?.let {imageByte ->
                    utils.scaleToLowerResolutionForEnhancingPerformance(imageByte,2000000)
                }
                // The crop is applied to the downscaled preview bitmap. The full-resolution output
                // is regenerated separately from the raw bytes by
                // updateFinalCroppedOutputImageAsync.
                val updatedBitmap = cropPointHelper.applyCropPoints(bitmap, cropQuad)
                if(bitmap != null && updatedBitmap != null)
                {
                    readWriteBatchImagesUseCase.saveImageCropPoints(it.key, it.cropPoints)
                    // Registered before the saves so onSaveBitmapDone can rebind the stage once
                    // the cropped bitmap is written, and refresh the thumbnails once the thumbnail
                    // is written.
                    readWriteBatchImagesUseCase.registerListener(this)
                    readWriteBatchImagesUseCase.savedCroppedBitmapAsync(it.key,updatedBitmap)
                    updateFinalCroppedOutputImageAsync(imageByteList.byteArray, it)
                    val thumbnail = contextUtils.createThumbnail(updatedBitmap)
                    readWriteBatchImagesUseCase.savedThumbnailBitmapAsync((it.key),thumbnail)
                }
            }
        }

        // Runs whether or not the crop succeeded, so confirm always leaves crop mode. The stage
        // shows whatever CROPPED image is stored until onSaveBitmapDone rebinds it.
        hideCropMode()
    }

    override fun onDeleteButtonClicked() {
        if(checkLowStorageAndShowAlert())
            return
        val pictureItem = getCurrentSelectedThumbnailItem()
        if(pictureItem != null) {
            // The index is taken before deletion, because the item is gone from the list
            // afterwards.
            var index = getCurrentThumbnailList().indexOf(pictureItem)
            imagePreviewMvc.notifyPictureItemRemoved(index)
            val deleteResult = readWriteBatchImagesUseCase.deleteSavedImage(pictureItem.key)
            // A failed delete is only logged. The steps below still run against whatever list the
            // use case now reports.
            if(!deleteResult.success)
            {
                Log.e("IO exception", "Fail to delete image with key ${pictureItem.key}")
            }
            // The code relies on deleteSavedImage having removed the item from getImageList().
            // Deleting the last image asks for a retake instead of showing an empty preview.
            if(getCurrentThumbnailList().isEmpty()) {
                imagePreviewListener?.onImagePicRetake()
                return
            }
            // Clamps to the new last item when the deleted one was last. With 3 items, deleting
            // index 2 selects index 1. Deleting index 0 keeps index 0, which is now the former
            // second item.
            if(index >= getCurrentThumbnailList().size)
                index = getCurrentThumbnailList().size - 1
            setThumbnailItemSelected(getCurrentThumbnailList()[index])
            // Passes -1 as the previous position because the previously selected row has already
            // been removed.
            imagePreviewMvc.notifyPictureItemSelected(-1, getCurrentSelectedItemIndex())
            imagePreviewMvc.smoothScrollToPosition(index)
            imagePreviewMvc.setSendButtonNumber(getCurrentThumbnailList().size)
            val itemsToDisplay = getCurrentSelectedThumbnailItem()

            // The same load-and-show pattern is used in onGalleryImageFileReady and
            // onThumbnailItemClicked: on success the stage is shown with the rotation applied
            // without animation, and on failure it is hidden.
            var originalImageResult: ReadWriteBatchImagesUseCase.Result? = null
            itemsToDisplay?.key?.let {
                originalImageResult = readWriteBatchImagesUseCase.loadImageById(it,BatchImagesContentManager.ImageType.CROPPED)
            }

            if(originalImageResult?.success==true) {
                val bitmap = originalImageResult?.bitmap
                imagePreviewMvc.showStageView()
                imagePreviewMvc.bindStageImage(bitmap)
                imagePreviewMvc.rotateStageImage(getCurrentSelectedThumbnailItem()?.rotation ?: 0,false)
            } else{
                imagePreviewMvc.hideStageView()
            }
        }
    }

    /**
     * Pairs with the orientation locks set in onCreateView and by the reordering handlers.
     */
    override fun onDestroyView() {
        releaseOrientationLock()
    }

    override fun onFileSubmitted() {
        // Hides the blocking view and progress bar that onSendButtonClicked showed.
        imagePreviewMvc.hideProgressBar()
        imagePreviewMvc.hideBlockingView()

        imagePreviewListener?.let {
            if(isPDFDoc) {
                val pdfResponse = readWriteBatchImagesUseCase.getPdfResponse()
                (it as PDFBatchCaptureListener).onPdfDocumentForBatchCapturedImages(pdfResponse)
                // The PDF size is awaited in a coroutine, so the listener is called first and the
                // analytics event is sent later. PDF submissions count as 1 item.
                GlobalScope.async {
                    analyticsLogger.logBatchSubmitButtonClick(
                        1,
                        PdfManager.PDFSizeInBytes.await(),
                        PdfManager.timeToCreateThePDF
                    )
                }
            } else {
                // Image-list submissions log the number of submitted ids, with 0 for the size and
                // creation time.
                val submittedImageItemIds = readWriteBatchImagesUseCase.getSubmittedImageItemIds()
                analyticsLogger.logBatchSubmitButtonClick(submittedImageItemIds.size,0L,0L)
                (it as ImageListBatchCaptureListener).onImageListForBatchCapturedImages(submittedImageItemIds)
            }
        }
    }

    /**
     * Second step of sending, reached after onSendButtonClicked started
     * createFinalImageIfNeededAsync. It chooses between building one PDF and submitting the image
     * items, and either path ends in onFileSubmitted.
     */
    override fun onFinalImageReady() {
        if(isPDFDoc){
            readWriteBatchImagesUseCase.createPdfFileAsync()
        } else {
            readWriteBatchImagesUseCase.submitImageItemsAsync()
        }
    }

    /**
     * Gallery failure callback. It hides the progress bar that onActivityResult showed.
     */
    override fun onFormatNotSupported() {
        dialogHelper.showGalleryImageFormatError(R.string.sc_imagecapture_camera_preview_image_format_not_supported)
        imagePreviewMvc.hideProgressBar()
    }

    override fun onGalleryButtonClicked() {
        if(isInCroppingMode())
            hideCropMode()
        // Compares with >=, so with a maximum of 10 and 10 images present the picker is not opened
        // and a cache-full dialog offers to cancel the capture.
        if(getCurrentThumbnailList().size >= imageCaptureConfig.getBatchCaptureMaximumCacheImages()){
            dialogHelper.showBatchCapturePreviewCacheFull {
                imagePreviewListener?.onImageCaptureCancel()
            }
            return
        }
        if(checkLowStorageAndShowAlert())
            return
        // Opens a local-only image picker. The result returns through the fragment to
        // onActivityResult with the PHOTO_GALLERY request code.
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_PICK
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        fragment.startActivityForResult(Intent.createChooser(intent, "Select Picture"), constants.PHOTO_GALLERY)
    }

    override fun onGalleryImageFileReady(key: String) {
        if(getCurrentThumbnailList().isNotEmpty())
        {
            // Selects the last item of the list, so the newly added gallery image is expected at
            // the end.
            setThumbnailItemSelected(getCurrentThumbnailList().last())
            var originalImageResult: ReadWriteBatchImagesUseCase.Result? = null
            getCurrentSelectedThumbnailItem()?.run {
                this.key.let {
                    originalImageResult = readWriteBatchImagesUseCase.loadImageById(it,BatchImagesContentManager.ImageType.CROPPED)
                }
            }
            if(originalImageResult?.success==true) {
                val bitmap = originalImageResult?.bitmap
                imagePreviewMvc.showStageView()
                imagePreviewMvc.bindStageImage(bitmap)
                // The rotation is read from the item for the callback's key. The bitmap comes from
                // the selected last item, and the two are the same item only when the new image
                // was appended.
                val item = readWriteBatchImagesUseCase.getImageItemByKey(key)
                imagePreviewMvc.rotateStageImage(item?.rotation ?: 0, false)
                readWriteBatchImagesUseCase.notifySavedImagesLoaded(getCurrentThumbnailList())
                imagePreviewMvc.smoothScrollToPosition(getCurrentSelectedItemIndex())
                imagePreviewMvc.setSendButtonNumber(getCurrentThumbnailList().size)
            } else{
                imagePreviewMvc.hideStageView()
            }
        }
        // Runs on every path, including an empty list, so the picker's progress bar is always
        // dismissed.
        imagePreviewMvc.hideProgressBar()

    }

    override fun onPhotoNotDownloaded() {
        dialogHelper.showGalleryImageFormatError(R.string.sc_imagecapture_camera_preview_image_not_downloaded)
        imagePreviewMvc.hideProgressBar()
    }

    override fun onReorderThumbnailItemClicked(pictureItem: PictureItem, position: Int) {
        // Locks the current orientation and records the detail state in the ViewModel, so
        // onSavedImagesLoaded can restore this detail view after recreation.
        setLockOrientation()
        viewModel.currentState.postValue(Constants.ImagePreviewState.reorderDetailView)

        imagePreviewMvc.rootView
            .findViewById<ICImageView>(R.id.imageReorderPreview_IV).viewTreeObserver.apply {
                // The listener is added before showReorderingPreviewImageView below. Loading is
                // therefore deferred to the next layout pass of the shown preview view, and the
                // listener removes itself first so it runs once.
                if(isAlive) addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        imagePreviewMvc.rootView
                            .findViewById<ICImageView>(R.id.imageReorderPreview_IV)
                            .viewTreeObserver.removeGlobalOnLayoutListener(this)
                        val imageByteList = readWriteBatchImagesUseCase.loadImageById(pictureItem.key,
                            BatchImagesContentManager.ImageType.CROPPED)
                        if(imageByteList.success) {
                            val bitmap = imageByteList.bitmap
                            imagePreviewMvc.bindReorderImagePreviewStage(bitmap)
                            imagePreviewMvc.rotateReorderStageImage(pictureItem.rotation, false)
                        }
                    }
                })
            }

        imagePreviewMvc.showReorderingPreviewImageView()
        // Positions are 0-based, so the accessibility texts use position + 1.
        imagePreviewMvc.setReoderingPreviewImageViewContentDescription(position + 1)
        imagePreviewMvc.setReoderingPreviewImageViewCloseBtnContentDescription(position + 1)
        imagePreviewMvc.announceAccessibilityReorderingPreviewImageView(position + 1)
        analyticsLogger.logReorderThumbnailClick()
    }

    /**
     * Keeps the in-progress order only in the ViewModel. The use case's list is changed only by
     * the Done button, and onSavedImagesLoaded rebinds this list when the reorder view is
     * restored.
     */
    override fun onReorderThumbnailItemMove(pictureItemList: List<PictureItem>) {
        viewModel.temporaryReorderedList.postValue(pictureItemList)
    }

    override fun onReorderingButtonClicked() {
        // Reordering runs without an orientation lock. Leaving it through Cancel or Done locks
        // portrait again.
        releaseOrientationLock()
        viewModel.currentState.postValue(Constants.ImagePreviewState.reorderView)
        imagePreviewMvc.showReorderingView()
        analyticsLogger.logReorderButtonClick()
    }

    override fun onReorderingCancelButtonClicked() {
        setLockPortraitOrientation()
        viewModel.currentState.postValue(Constants.ImagePreviewState.imagePreviewView)
        // Rebinds the use case's unchanged list, discarding the order shown in the view.
        imagePreviewMvc.bindPictureItems(getCurrentThumbnailList())
        imagePreviewMvc.hideReorderingView()
        analyticsLogger.logReorderCancelButtonClick()
    }

    override fun onReorderingDoneButtonClicked() {
        setLockPortraitOrientation()
        viewModel.currentState.postValue(Constants.ImagePreviewState.imagePreviewView)
        val pictureList = imagePreviewMvc.getReorderedList()
        // Marks selection by key against the use case's current selection, so the same image stays
        // selected after reordering, and every other item is cleared.
        for (i in pictureList.indices){
            pictureList[i].isSelected = pictureList[i].key == getCurrentSelectedThumbnailItem()?.key
        }
        // Commits the new order to the use case before rebinding, so getCurrentThumbnailList
        // returns the reordered list.
        readWriteBatchImagesUseCase.setImageListToReorderedList(pictureList)
        imagePreviewMvc.bindPictureItems(getCurrentThumbnailList())
        imagePreviewMvc.hideReorderingView()
        analyticsLogger.logReorderDoneButtonClick(pictureList.size)
    }

    /**
     * Returns from the detail image to the reorder list, which runs without an orientation lock.
     */
    override fun onReorderingPreviewImageViewExitButtonClick() {
        releaseOrientationLock()
        viewModel.currentState.postValue(Constants.ImagePreviewState.reorderView)
        imagePreviewMvc.hideReoderingPreviewImageView()
    }

    override fun onResume() {
        // Repeats the storage check each time the screen resumes. The result is ignored, since no
        // action needs to be stopped.
        checkLowStorageAndShowAlert()
    }

    override fun onRotateButtonClicked() {
        if(checkLowStorageAndShowAlert())
            return
        getCurrentSelectedThumbnailItem()?.let {
            // Rotates 90 degrees counter-clockwise each press. Kotlin's % keeps the sign of the
            // dividend, so from 0 the values are -90, -180, -270, then (-360 % 360) = 0.
            it.rotation = (it.rotation - 90) % 360
            imagePreviewMvc.rotateStageImage(it.rotation, true)
            imagePreviewMvc.bindPictureItems(getCurrentThumbnailList())
            // The rotation is saved and the final output is rebuilt from the raw bytes. If the raw
            // bytes fail to load, the stored output keeps its old rotation.
            readWriteBatchImagesUseCase.saveImageRotation(it.key,it.rotation)

            val result = readWriteBatchImagesUseCase.loadImageByteArrayById(it.key,BatchImagesContentManager.ImageType.RAWBYTE)
            if(result.success){
                updateFinalCroppedOutputImageAsync(result.byteArray,it)
            }
            // The index is captured now. The scroll runs 500 ms later through utils.handler, after
            // the thumbnails have been rebound.
            val currentListIndex = getCurrentThumbnailList().indexOf(it)
            utils.handler.postDelayed({
                imagePreviewMvc.smoothScrollToPosition(currentListIndex)
            },500L)
            imagePreviewMvc.setRotateContentDescription(it.rotation)
        }
    }

    override fun onSaveBitmapDone(key: String, imageType: BatchImagesContentManager.ImageType)
    {
        // For a saved CROPPED image, this rebinds the stage for whichever item is selected now,
        // not necessarily the key reported. For a THUMBNAIL it rebinds the strip, and other image
        // types are ignored.
        if(imageType == BatchImagesContentManager.ImageType.CROPPED)
        {
            var originalImageResult: ReadWriteBatchImagesUseCase.Result? = null
            getCurrentSelectedThumbnailItem()?.run {
                this.key.let {
                    originalImageResult = readWriteBatchImagesUseCase.loadImageById(it,BatchImagesContentManager.ImageType.CROPPED)
                }
            }

            if(originalImageResult?.success == true) {
                val bitmap = originalImageResult?.bitmap
                imagePreviewMvc.bindStageImage(bitmap)
            }
        } else if (imageType == BatchImagesContentManager.ImageType.THUMBNAIL){
            imagePreviewMvc.bindPictureItems(getCurrentThumbnailList())
        }
    }

    override fun onSavedImagesLoaded(thumbnailList: List<PictureItem>) {

        // Restores the screen from the ViewModel state after loading. A null or unknown state
        // matches no branch, so nothing is bound here.
        when (viewModel.currentState.value as String?) {
            Constants.ImagePreviewState.reorderView -> {
                imagePreviewMvc.showReorderingView()
                val temporaryReorderedList = viewModel.temporaryReorderedList.value
                // Prefers the uncommitted order from onReorderThumbnailItemMove, falling back to
                // the loaded list.
                imagePreviewMvc.bindPictureItems(temporaryReorderedList?: thumbnailList)
                releaseOrientationLock()
            }
            Constants.ImagePreviewState.reorderDetailView -> {
                imagePreviewMvc.showReorderingPreviewImageView()
                setLockOrientation()
            }
            Constants.ImagePreviewState.imagePreviewView -> {
                imagePreviewMvc.bindPictureItems(thumbnailList)
                setLockPortraitOrientation()
            }
        }

        if(thumbnailList.isNotEmpty()) {
            // Selects index 0 when the ViewModel asks to start from the first position, otherwise
            // the last item (index 3 of 4 items). The flag is reset so only the next load uses it.
            val selectedIndex = if(viewModel.shouldStartFromFirstPosition.value == true) 0 else thumbnailList.size - 1
            viewModel.shouldStartFromFirstPosition.postValue(false)
            setThumbnailItemSelected(thumbnailList[selectedIndex])
            val originalImageResult = readWriteBatchImagesUseCase.loadImageById(thumbnailList[selectedIndex].key,BatchImagesContentManager.ImageType.CROPPED)
            if(originalImageResult.success) {
                val bitmap = originalImageResult.bitmap
                imagePreviewMvc.bindStageImage(bitmap)
            }
            // The rotation is applied even when the CROPPED load fails, leaving the previous
            // bitmap rotated.
            imagePreviewMvc.rotateStageImage(thumbnailList[selectedIndex].rotation, false)
            imagePreviewMvc.setSendButtonNumber(thumbnailList.size)
            imagePreviewMvc.scrollToPosition(selectedIndex)
        }
    }

    override fun onSavedImagesFailToLoad(throwable: Throwable?) {
    }

    override fun onSendButtonClicked() {
        if(checkLowStorageAndShowAlert())
            return
        // Blocks input and shows progress until onFileSubmitted. The listener is registered first
        // so the use case's callbacks reach this controller.
        imagePreviewMvc.showBlockingView()
        imagePreviewMvc.showProgressBar()
        readWriteBatchImagesUseCase.registerListener(this)
        readWriteBatchImagesUseCase.createFinalImageIfNeededAsync(getTargetImageResolution())
    }

    override fun onThumbnailItemClicked(pictureItem: PictureItem) {
        // Tapping the already selected item does nothing, so the stage is not reloaded.
        if(pictureItem == getCurrentSelectedThumbnailItem()) {
            return
        }
        if(isInCroppingMode())
            hideCropMode()
        // The old index is captured before the selection changes, so the view can redraw both the
        // old and the new row.
        val currentSelectedIndex = getCurrentSelectedItemIndex()
        setThumbnailItemSelected(pictureItem)
        imagePreviewMvc.notifyPictureItemSelected(currentSelectedIndex, getCurrentSelectedItemIndex())
        val originalImageResult = readWriteBatchImagesUseCase.loadImageById(pictureItem.key,BatchImagesContentManager.ImageType.CROPPED)
        if(originalImageResult.success) {
            val bitmap = originalImageResult.bitmap
            imagePreviewMvc.showStageView()
            imagePreviewMvc.bindStageImage(bitmap)
            imagePreviewMvc.rotateStageImage(pictureItem.rotation, false)
        } else{
            imagePreviewMvc.hideStageView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers before starting the load so the onSavedImagesLoaded callback reaches this
        // controller.
        readWriteBatchImagesUseCase.registerListener(this)
        readWriteBatchImagesUseCase.loadSavedImagesAsync()
    }
}
