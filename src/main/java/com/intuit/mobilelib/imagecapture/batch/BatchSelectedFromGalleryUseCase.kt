/*
 * Turns an image picked from the gallery into a stored batch entry. It resolves the URI to a file
 * path and checks the format. It then scales the image, crops it when auto-crop is on, and writes
 * the cropped bitmap, thumbnail, crop points, rotation, raw bytes and final output image through
 * ReadWriteBatchImagesUseCase under one key. The key comes from saveCroppedBitmap, so that save
 * must run before the others. Listeners from BaseObservable hear one of three outcomes: the stored
 * key, an unsupported format, or a cloud photo that is not on the device.
 */
package com.intuit.mobilelib.imagecapture.batch

import android.content.Context
import android.graphics.Rect
import android.media.ExifInterface
import android.net.Uri

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.common.BaseObservable
import com.intuit.mobilelib.imagecapture.common.ContextUtils
import com.intuit.mobilelib.imagecapture.common.CropPointHelper
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.toByteArray
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.util.RealPathUtil

import java.io.File

class BatchSelectedFromGalleryUseCase(val context: Context,
                                      private val readWriteBatchImagesUseCase: ReadWriteBatchImagesUseCase,
                                      private val cropPointHelper: CropPointHelper,
                                      private val utils: Utils,
                                      private val contextUtils: ContextUtils,
                                      private val realPathUtil: RealPathUtil
): BaseObservable<BatchSelectedFromGalleryUseCase.Listener>(), ReadWriteBatchImagesUseCase.Listener {

    interface Listener {
        fun onPhotoNotDownloaded()
        fun onFormatNotSupported()
        fun onGalleryImageFileReady(key: String)
    }

    /**
     * Runs on the calling thread and reports to every listener exactly once per call; the
     * multi-page flag only changes the target resolution of the final output.
     */
    fun handleSelectedImage(imageUri: Uri, isMultiPageDocument: Boolean) {
        // Cloud-only photo URIs are rejected before any path lookup or file read is tried.
        if (!isGooglePhotosFromCloudUri(imageUri)) {
            val filePath = realPathUtil.getRealPath(context, imageUri)

            if (utils.isImageSupported(filePath)) {

                // Rotation is only recorded and passed to the final output step; the scaled bitmap
                // below is not rotated here.
                val rotation = utils.getOrientation(ExifInterface(filePath))
                val byteArray = File(filePath).toByteArray()
                // The scaled copy feeds crop detection, the stored cropped bitmap and the
                // thumbnail, while the full byteArray is kept for the raw save and the final
                // output.
                var uncroppedBitmap: android.graphics.Bitmap? = utils.scaleToLowerResolutionForEnhancingPerformance(byteArray, 2000000)
                val imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig()
                // Stays null when auto-crop is off, and that null is then saved as the crop points
                // and passed to generateFinalImageOutput.
                var cropData: Pair<Rect, QuadrilateralF>? = null
                if (imageCaptureConfig.isAutoCropEnabled) {
                    cropData = cropPointHelper.performCropPointDetection(uncroppedBitmap!!)
                    // The detected quadrilateral is applied to the scaled bitmap, so the stored
                    // bitmap and thumbnail show the cropped region.
                    uncroppedBitmap = cropPointHelper.applyCropPoints(uncroppedBitmap, cropData.second)
                }
                // Passing null asks the store for a new key, and every later save for this image
                // reuses it.
                val key = readWriteBatchImagesUseCase.saveCroppedBitmap(null, uncroppedBitmap!!).key!!
                // Thumbnail width is 80% of the screen width, so a 1080 px wide screen gives 864.
                val thumbnailBitmap = contextUtils.createThumbnail(uncroppedBitmap, (utils.getScreenWidth() * 0.8).toFloat(), contextUtils.getBatchThumbnailHeight())
                readWriteBatchImagesUseCase.saveThumbnailBitmap(key, thumbnailBitmap)
                readWriteBatchImagesUseCase.saveImageCropPoints(key, cropData)
                readWriteBatchImagesUseCase.saveImageRotation(key, rotation)
                readWriteBatchImagesUseCase.saveRawByteAsync(key, byteArray)

                // PDF pages and single images each have their own configured target resolution.
                val finalOnDiskResolution = if (isMultiPageDocument){
                   ImageCaptureInitializer.getImageCaptureConfig().targetImageResolutionForPDF
                }else {
                    ImageCaptureInitializer.getImageCaptureConfig().targetImageResolution
                }

                val outputImage = utils.generateFinalImageOutput(byteArray, cropData, rotation.toFloat(),
                    finalOnDiskResolution, "None")
                // A null output skips only this save; listeners are still told the key is ready.
                if (outputImage != null) readWriteBatchImagesUseCase.saveCroppedByteAsync(key, outputImage)

                for (listener in listeners) {
                    listener.onGalleryImageFileReady(key)
                }
            } else {
                for (listener in listeners) {
                    listener.onFormatNotSupported()
                }
            }
        } else {
            for (listener in listeners) {
                listener.onPhotoNotDownloaded()
            }
        }
    }

    /**
     * Matches on a fixed content-provider prefix only, so other photo URIs go through the normal
     * path lookup.
     */
    fun isGooglePhotosFromCloudUri(uri: Uri): Boolean {
        val stringUri = uri.toString()
        return stringUri.startsWith("content://com.google.android.apps.photos.contentprovider/0/1/mediakey")
    }


}
