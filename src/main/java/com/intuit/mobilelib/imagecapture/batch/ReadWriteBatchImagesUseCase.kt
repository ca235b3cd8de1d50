/*
 * Stores and reads batch-captured images. Each PictureItem held by the content manager keeps one
 * key per image type that points into the image database. Saving writes the bytes to the database
 * first and then records the returned key on the item. Save and load methods return a Result,
 * while the async variants run on GlobalScope or utils.runAsync and report to listeners by posting
 * to utils.handler. createFinalImageIfNeededAsync turns stored raw bytes into finalized output,
 * and createPdfFileAsync submits images before building the PDF and clearing the cache.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager.ImageType
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager.ImageType.CROPPED
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager.ImageType.CROPPEDRAWBYTE
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager.ImageType.RAWBYTE
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager.ImageType.THUMBNAIL
import com.intuit.mobilelib.imagecapture.batch.database.realm.BatchCaptureDBIO
import com.intuit.mobilelib.imagecapture.common.BaseObservable
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.util.LogUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Listeners come from BaseObservable, and every notification here loops over them inside a
 * utils.handler post, so listener methods run on the handler's thread rather than on the worker
 * thread.
 */
class ReadWriteBatchImagesUseCase(
    val context: Context,
    private val batchImagesContentManager: BatchImagesContentManager,
    private val databaseHandler: BatchCaptureDBIO,
    val utils: Utils
) : BaseObservable<ReadWriteBatchImagesUseCase.Listener>() {

    /**
     * One shape serves every outcome, and callers read only the fields a method fills: key for
     * saves and deletes, bitmap or byteArray for loads, imageItems for loadSavedImages;
     * pdfResponse is never set in this class.
     */
    data class Result(
        val success: Boolean = false,
        val throwable: Throwable? = null,
        val key: String? = null,
        val imageItems: List<PictureItem> = listOf(),
        val bitmap: Bitmap? = null,
        val byteArray: ByteArray? = null,
        val pdfResponse: PdfResponse?  = null
    )

    /**
     * Every method has an empty default body, so a listener overrides only the events it cares
     * about.
     */
    interface Listener {

        fun onSavedImagesLoaded(pictureItemList: List<PictureItem>){}
        fun onSavedImagesFailToLoad(throwable: Throwable?){}
        fun onSaveBitmapDone(key: String, imageType: ImageType) {}
        fun onSaveBitmapFail(key: String, imageType: ImageType, throwable: Throwable) {}
        fun onFileSubmitted(){}
        fun onFileSubmitFail(throwable: Throwable?){}
        fun onFinalImageReady(){}
    }

    /**
     * The chain runs from item key to type-specific data key to stored bytes to bitmap; bytes that
     * are null are still handed to byteToBitmap.
     */
    private fun getImageBitmap(key: String?, imageType: ImageType): Bitmap? {
        val imageBytesFromDb = getImageBytes(key, imageType)
        return utils.byteToBitmap(imageBytesFromDb)
    }

    /**
     * key is the PictureItem key, not a data key; for an unknown item the data key is null and is
     * still passed to getImageData.
     */
    private fun getImageBytes(key: String?, imageType: ImageType): ByteArray? {
        val item = batchImagesContentManager.findItemByKey(key)
        val imageDataKey = getImageDataKeyByType(item, imageType)
        return databaseHandler.getImageData(imageDataKey)
    }

    /**
     * Maps each ImageType to the PictureItem field that holds its database key, with
     * CROPPEDRAWBYTE stored in finalizedImageKey; a null item gives null.
     */
    private fun getImageDataKeyByType(item: PictureItem?, imageType: ImageType) = when (imageType) {
        ImageType.THUMBNAIL -> item?.thumbnailImageKey
        ImageType.CROPPED -> item?.cropImageKey
        ImageType.CROPPEDRAWBYTE -> item?.finalizedImageKey
        ImageType.RAWBYTE -> item?.rawBytesKey
    }

    /**
     * In async mode the returned Result holds only the caller's key with success false, because
     * the work has not run yet; the outcome arrives through onSaveBitmapDone or onSaveBitmapFail.
     * Sync mode returns the item key, or the caller's key plus the throwable.
     */
    private fun savedImage(key: String?, bitmap: Bitmap?, byteArray: ByteArray?, imageType: ImageType, async: Boolean) : Result {

        if (async) {
            GlobalScope.launch {
                // This starts as the caller's key so that a failure can still be reported under
                // it, and becomes the item key once the helper succeeds.
                var itemKey = key
                try {
                    itemKey = savedImageHelper(itemKey, bitmap, byteArray, imageType)
                    val savedKey = itemKey
                    // When the helper returns a null key, no listener is told that the save
                    // finished.
                    savedKey?.let {
                        utils.handler.post {
                            for(listener in listeners) {
                                listener.onSaveBitmapDone(savedKey, imageType)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // If savedImageHelper threw, itemKey is still the caller's key, so a save
                    // started with a null key fails without any listener being told.
                    val savedKey = itemKey
                    savedKey?.let {
                        utils.handler.post {
                            for(listener in listeners) {
                                listener.onSaveBitmapFail(savedKey, imageType, e)
                            }
                        }
                    }
                }
            }

            return Result(key = key)
        } else {

            return try {
                val itemKey = savedImageHelper(key, bitmap, byteArray, imageType)
                Result(key = itemKey, success = true)
            } catch (e: Throwable) {
                Result(key = key, success = false, throwable = e)
            }
        }
    }


    /**
     * Helper function to process savedImage request
     */
    @Suppress("NAME_SHADOWING")
    private fun savedImageHelper(key: String?, bitmap: Bitmap?, byteArray: ByteArray?, imageType: ImageType): String? {
        // From the database call onward, key holds the new image data key, not the item key.
        var key = key
        // A null or unknown key gives a fresh PictureItem, so saving with a null key creates a new
        // item.
        val item = batchImagesContentManager.findItemByKey(key) ?: PictureItem()
        // A supplied byteArray wins, and the bitmap is converted only when byteArray is null.
        val imagesBytes = byteArray ?: utils.bitmapToByteArray(bitmap)
        // When the database returns a null key, the item is neither updated nor written, yet its
        // key is still returned.
        key = databaseHandler.addImageData(imagesBytes)
        key?.let {
            setImageDataKeyByType(it, item, imageType)
            batchImagesContentManager.addOrUpdateImageItem(item)
        }
        // This returns the PictureItem key that callers use for later saves and loads, not the
        // data key.
        return item.key
    }

    /**
     * Passing null clears that type's reference, as deleteImageOfType does; the caller must still
     * write the item back.
     */
    private fun setImageDataKeyByType(key: String?, item: PictureItem?, imageType: ImageType) {
        when (imageType) {
            ImageType.THUMBNAIL -> item?.thumbnailImageKey = key
            ImageType.CROPPED -> item?.cropImageKey = key
            ImageType.CROPPEDRAWBYTE -> item?.finalizedImageKey = key
            ImageType.RAWBYTE -> item?.rawBytesKey = key
        }
    }

    /**
     * Items that already have a finalizedImageKey are skipped, so repeat calls handle only new
     * items. onFinalImageReady fires once at the end, even when an item's load fails, its output
     * is null or its save returns a failed Result.
     */
    fun createFinalImageIfNeededAsync(targetImageResolution: Int) {
        utils.runAsync {
            val imageList = batchImagesContentManager.getImageList()
            imageList.filter { it.finalizedImageKey == null }.forEach { pictureItem ->
                loadImageByteArrayById(pictureItem.key, ImageType.RAWBYTE).apply {
                    // success can come with null bytes, since loadImageByteArrayById reports
                    // success whenever nothing throws.
                    if (success) {
                        utils.generateFinalImageOutput(this.byteArray, pictureItem.cropPoints, pictureItem.rotation.toFloat(), targetImageResolution, "None")?.let {
                            // The save runs synchronously as CROPPEDRAWBYTE, which sets
                            // finalizedImageKey so the item is skipped next time.
                            saveCroppedByte(pictureItem.key, it)
                        }
                    }
                }
            }
            utils.handler.post {
                for (listener in listeners) {
                    listener.onFinalImageReady()
                }
            }
        }
    }

    /**
     * Helper function to start a long running task to create and store PDF document after images are submitted
     */
    internal fun createPdfFileAsync() {
        // Order matters: images are submitted before the PDF is built, and cached images are
        // deleted only after the PDF exists and listeners were told. Any throw skips the
        // onFileSubmitted notification, reports onFileSubmitFail and keeps the cache.
        GlobalScope.launch {
            try {
                // now is used only to time the submit and PDF steps for the log line.
                val now = System.currentTimeMillis()
                batchImagesContentManager.submitImages()
                batchImagesContentManager.createPDF()
                utils.handler.post {
                    for(listener in listeners) {
                        listener.onFileSubmitted()
                    }
                }
                LogUtil.d("PDFManager", "Time taken to generate PDF = ${System.currentTimeMillis() - now}")
                // The post above only queues the callbacks, so this deletion can happen before
                // listeners have actually run.
                ImageCaptureInitializer.getImageCaptureFileManager().deleteAllCachedImages()
            } catch (e: Throwable) {
                utils.handler.post {
                    for(listener in listeners) {
                        listener.onFileSubmitFail(e)
                    }
                }
            }
        }
    }


    /**
     * This clears only the item's reference for that type and calls no database delete. An unknown
     * key still returns success.
     */
    fun deleteImageOfType(key: String, imageType: ImageType): Result {
        return try {
            batchImagesContentManager.findItemByKey(key)?.let {
                setImageDataKeyByType(null, it, imageType)
                batchImagesContentManager.addOrUpdateImageItem(it)
            }
            Result(success = true, key = key)
        } catch (e: Throwable) {
            Result(success = false, throwable = e, key = key)
        }
    }

    /**
     * An unknown key also succeeds, and unlike deleteImageOfType the Result carries no key.
     */
    fun deleteSavedImage(key: String): Result {
        return try {
            batchImagesContentManager.findItemByKey(key)?.let {
                batchImagesContentManager.removeImageItem(it)
            }
            Result(success = true)
        } catch (e: Throwable) {
            Result(success = false, throwable = e)
        }
    }

    fun getImageItemByKey(key: String): PictureItem? {
        return batchImagesContentManager.findItemByKey(key)
    }

    fun getImageList(): List<PictureItem> {
        return batchImagesContentManager.getImageList()
    }

    fun getPdfResponse(): PdfResponse? {
        return batchImagesContentManager.getPdfResponse()
    }

    fun getSubmittedImageItemIds(): List<String> {
        // Returns the keys of items whose status is SUBMITTED, in the order getImageList returns
        // them.
        return getImageList().filter { item -> item.status == Constants.BatchImageStatus.SUBMITTED }.map{ item -> item.key }
    }

    /**
     * This does the same lookup as loadImageById with THUMBNAIL, but returns null directly for an
     * unknown item and lets exceptions escape instead of wrapping them in a Result.
     */
    fun getThumbnailBitmap(key: String): Bitmap? {
        batchImagesContentManager.findItemByKey(key)?.let { item ->
            val imageDataKey = item.thumbnailImageKey
            val imageBytesFromDb = databaseHandler.getImageData(imageDataKey)
            return utils.byteToBitmap(imageBytesFromDb)
        }

        return null
    }

    /**
     * success reflects whether a bitmap was produced, unlike loadImageByteArrayById.
     */
    fun loadImageById(key: String, imageType: ImageType): Result {
        return try {
            val bitmap = getImageBitmap(key, imageType)
            Result(success = bitmap != null, bitmap = bitmap)
        } catch (e: Throwable) {
            Result(success = false, throwable = e)
        }
    }

    /**
     * success is true even when no bytes are found, so callers must check byteArray for null.
     */
    fun loadImageByteArrayById(key: String, imageType: ImageType): Result {
        return try {
            val byteArray = getImageBytes(key, imageType)
            Result(success = true, byteArray = byteArray)
        } catch (e: Throwable) {
            Result(success = false, throwable = e)
        }
    }

    /**
     * reloadImageList is called before the list is read, so the items come from the reloaded list.
     */
    fun loadSavedImages(): Result {
        return try {
            batchImagesContentManager.reloadImageList()
            Result(success = true, imageItems = getImageList())
        } catch (e: Throwable) {
            Result(success = false, throwable = e)
        }
    }

    /**
     * This is the async counterpart of loadSavedImages; success goes through
     * notifySavedImagesLoaded and failure through onSavedImagesFailToLoad.
     */
    fun loadSavedImagesAsync() {
        GlobalScope.launch {
            try {
                batchImagesContentManager.reloadImageList()
                notifySavedImagesLoaded(getImageList())
            } catch (e: Throwable) {
                utils.handler.post {
                    for(listener in listeners) {
                        listener.onSavedImagesFailToLoad(e)
                    }
                }
            }
        }
    }

    /**
     * The given list is delivered as is to every listener on the handler's thread.
     */
    fun notifySavedImagesLoaded(imageList: List<PictureItem>) {
        utils.handler.post {
            for(listener in listeners) {
                listener.onSavedImagesLoaded(imageList)
            }
        }
    }

    /**
     * A null key creates a new item, and the key in the returned Result identifies it for later
     * saves of other types.
     */
    fun saveCroppedBitmap(key: String? = null, bitmap: Bitmap): Result {
        return savedImage(key, bitmap, null, CROPPED, false)
    }

    fun saveCroppedByte(key: String, byteArray: ByteArray): Result {
        return savedImage(key, null, byteArray, CROPPEDRAWBYTE, false)
    }

    /**
     * The returned Result only echoes the given key; the real outcome comes through the listeners,
     * as savedImage explains.
     */
    fun saveCroppedByteAsync(key: String, byteArray: ByteArray): Result {
        return savedImage(key, null, byteArray, CROPPEDRAWBYTE, true)
    }

    /**
     * An unknown key is silently ignored, and null cropPoints clears the stored points.
     */
    fun saveImageCropPoints(key: String, cropPoints: Pair<Rect, QuadrilateralF>?) {
        val item = batchImagesContentManager.findItemByKey(key)
        item?.cropPoints = cropPoints
        item?.let { batchImagesContentManager.addOrUpdateImageItem(it) }
    }

    /**
     * rotation defaults to 0, so a call without it resets the item's rotation.
     */
    fun saveImageRotation(key: String, rotation: Int = 0) {
        val item = batchImagesContentManager.findItemByKey(key)
        item?.rotation = rotation
        item?.let { batchImagesContentManager.addOrUpdateImageItem(it) }
    }

    fun saveRawByte(key: String, byteArray: ByteArray): Result {
        return savedImage(key, null, byteArray, RAWBYTE, false)
    }

    fun saveRawByteAsync(key: String, byteArray: ByteArray): Result {
        return savedImage(key, null, byteArray, RAWBYTE, true)
    }

    fun saveThumbnailBitmap(key: String? = null, bitmap: Bitmap): Result {
        return savedImage(key, bitmap, null, THUMBNAIL, false)
    }

    fun savedCroppedBitmapAsync(key: String? = null, bitmap: Bitmap): Result {
        return savedImage(key, bitmap, null, CROPPED, true)
    }

    fun savedThumbnailBitmapAsync(key: String? = null, bitmap: Bitmap): Result {
        return savedImage(key, bitmap, null, THUMBNAIL, true)
    }

    fun setImageListToReorderedList(reorderedList: List<PictureItem>) {
        return batchImagesContentManager.setImageListToReorderedList(reorderedList)
    }

    /**
     * Reports through onFileSubmitted and onFileSubmitFail like createPdfFileAsync, but builds no
     * PDF.
     */
    fun submitImageItemsAsync() {
        GlobalScope.launch {
            try {
                // Unlike createPdfFileAsync, cached images are not deleted after submission.
                batchImagesContentManager.submitImages()
                utils.handler.post {
                    for(listener in listeners) {
                        listener.onFileSubmitted()
                    }
                }
            } catch (e: Throwable) {
                utils.handler.post {
                    for(listener in listeners) {
                        listener.onFileSubmitFail(e)
                    }
                }
            }
        }
    }
}
