/*
 * Turns an image picked from the gallery into an ImageData by resolving its uri to a file path and
 * checking that the format is supported. It then reads size, GPS position and orientation from the
 * file's EXIF tags. Every registered listener is told either that the data is ready or that the
 * format is not supported.
 */
package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.media.ExifInterface
import android.net.Uri
import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.util.RealPathUtil
import java.io.IOException

open class SelectedFromGalleryHandler(
    val context: Context,val utils: Utils,val realPathUtil: RealPathUtil): BaseObservable<SelectedFromGalleryHandler.Listener>() {

    /**
     * Returns width first and height second, the reverse of the read order; either value is null
     * when its tag is absent.
     */
    protected fun getImageWidthAndHeight(exifInterface: ExifInterface): Pair<String?, String?> {
        val origHeight = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
        val origWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
        return Pair(origWidth, origHeight)
    }

    /**
     * getLatLong fills the array with latitude then longitude and returns false without GPS data,
     * so both values are null together.
     */
    protected fun getLocation(exifInterface: ExifInterface): Pair<String?, String?> {
        val latLong = FloatArray(2)
        val hasLatLong = exifInterface.getLatLong(latLong)
        if (hasLatLong) {
            return Pair(latLong[0].toString(), latLong[1].toString())
        } else {
            return Pair(null, null)
        }
    }

    open fun handleSelectedImage(imageUri: Uri){
        val imageData = ImageData(imageUri)
        var finalImageFilePath =  realPathUtil.getRealPath(context, imageUri)

        if (utils.isImageSupported(finalImageFilePath)) {
            setupImageInfo(finalImageFilePath!!, imageData)
            notifyImageProccesReady(imageData)
        } else {
        notifyFormatNotSupported()
        }
    }

    fun notifyFormatNotSupported(){
        listeners.forEach {
            it.onFormatNotSupported()
        }
    }

    fun notifyImageProccesReady(imageData:ImageData){
        listeners.forEach {
            it.onImageDataReady(imageData)
        }
    }

    protected fun setupImageInfo(filePath: String, imageData: ImageData) {

        // The reset comes first, so an EXIF failure still leaves rotation 0.
        imageData.imageRotation = 0

        try {
            val exifInterface = ExifInterface(filePath)
            val (origWidth, origHeight) = getImageWidthAndHeight(exifInterface)
            val (latitude, longitude) = getLocation(exifInterface)
            if (origWidth != null) {
                imageData.addExifData("orig_width", origWidth)
            }
            if (origHeight != null) {
                imageData.addExifData("orig_height", origHeight)
            }
            if (latitude != null) {
                imageData.addExifData("lat", latitude)
            }
            if (longitude != null) {
                imageData.addExifData("long", longitude)
            }
            imageData.imageRotation = utils.getOrientation(exifInterface)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    interface Listener{
        /**
         * The empty default means listeners must implement only onFormatNotSupported.
         */
        fun onImageDataReady(imageData: ImageData){}
        fun onFormatNotSupported()
    }
}
