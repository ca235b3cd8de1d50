package com.intuit.qbes.mobilescanner.snapnstore.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.webkit.MimeTypeMap

import androidx.exifinterface.media.ExifInterface

import com.intuit.qbes.mobilescanner.networking.AppController
import com.intuit.qbes.mobilescanner.snapnstore.realm.WorkflowConstant
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileIOUtils {

    private val TAG = FileIOUtils::class.java.simpleName
    private const val kLoggerFileNamePrefix = "Logger_"

    /**
     * Returns application's internal storage folder "QBDT", creating it if it doesn't exist.
     * Returns null if the folder can't be created.
     */
    fun getFolder(): File? {
        // The folder sits directly under filesDir, which already exists, so mkdir is enough.
        val file = File(AppController.getInstance().applicationContext.filesDir, "QBDT")
        if (!file.exists() && !file.mkdir()) {
            return null
        }
        return file
    }

    /**
     * Creates a temporary file to capture the image.
     * The file is created in "QBDT" internal storage folder with a unique name.
     * The extension is based on the mime type passed.
     *
     * @param contentType Mime type of the captured document
     */
    fun createTempFileForType(contentType: String?): File? {
        // Get extension for the mime type from the system
        val mimeType = MimeTypeMap.getSingleton()
        val extension = mimeType.getExtensionFromMimeType(contentType)
        val folder = getFolder()

        // File.createTempFile inserts random digits between this prefix and the suffix, keeping
        // names unique.
        var fileName = DocServiceConstants.attachmentDocType.capitalize() + "-"
        if (DocServiceConstants.attachmentDocType == WorkflowConstant.Document_workflow.value) {
            fileName = "Img_doc_"
        }

        return try {
            // A null folder makes createTempFile fall back to the default temp directory. An
            // IOException yields null.
            File.createTempFile(fileName, ".$extension", folder)
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Deletes the passed file if found in the app's internal folder.
     *
     * @param file The file to be deleted
     */
    fun checkAndDelete(file: File) {
        // Only the name is used, so the file with that name inside QBDT is the one deleted.
        // Deletion runs on its own thread and its result is ignored.
        val tempFile = File(getFolder(), file.name)
        Thread(Runnable {
            tempFile.delete()
        }).start()
    }

    /**
     * Deletes the contents of app's internal folder, except the logger files.
     */
    fun clearTempFiles() {
        // Runs off the calling thread. Any name containing "Logger_" anywhere is kept.
        Thread(Runnable {
            getFolder()?.let { it ->
                if (it.isDirectory) {
                    it.list()?.forEach { file ->
                        if (!file.contains(kLoggerFileNamePrefix)) {
                            File(it, file).delete()
                        }
                    }
                }
            }
        }).start()
    }

    /**
     * Compresses an image file that is passed using `Bitmap.compress()` method.
     *
     * @param imageFile An image file to be compressed
     * @return A compressed image file
     */
    fun compressImageFile(imageFile: File): File {
        val strImageFilePath = imageFile.absolutePath
        var scaledBitmap: Bitmap? = null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        var bmp: Bitmap?
        bmp = try {
            // Bounds-only decode: no pixels are loaded, and bmp stays null. Only outWidth,
            // outHeight and outMimeType are filled.
            BitmapFactory.decodeFile(strImageFilePath, options)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            return imageFile
        }
        var actualHeight = options.outHeight
        var actualWidth = options.outWidth
        // Nothing to compress if the image bounds couldn't be decoded
        if (actualHeight > 0 && actualWidth > 0) {
            var imgRatio = actualWidth.toFloat() / actualHeight
            val maxImgRatio = 0.75.toFloat()
            val maxHeight = 1600.0f
            val maxWidth = 1200.0f
            // Fits the image within 1200x1600 while keeping its aspect ratio. 3000x4000 gives
            // 1200x1600, 2000x4000 gives 800x1600, and 4000x3000 gives 1200x900.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxImgRatio) {
                    imgRatio = maxHeight / actualHeight
                    actualWidth = (imgRatio * actualWidth).toInt()
                    actualHeight = maxHeight.toInt()
                } else if (imgRatio > maxImgRatio) {
                    imgRatio = maxWidth / actualWidth
                    actualHeight = (imgRatio * actualHeight).toInt()
                    actualWidth = maxWidth.toInt()
                } else {
                    actualHeight = maxHeight.toInt()
                    actualWidth = maxWidth.toInt()
                }
            }
            // Sampling by a power of two cuts decode memory. The exact target size comes from the
            // canvas scaling below.
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)
            options.inJustDecodeBounds = false
            options.inDither = false
            options.inTempStorage = ByteArray(16 * 1024)
            bmp = try {
                BitmapFactory.decodeFile(strImageFilePath, options)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                null
            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
            } catch (e: OutOfMemoryError) {
            }
            // After a sampled decode, outWidth/outHeight hold the decoded size. For 4000x3000
            // sampled by 2 that is 2000x1500, so ratioX = 1200 / 2000 = 0.6.
            val ratioX = actualWidth / options.outWidth.toFloat()
            val ratioY = actualHeight / options.outHeight.toFloat()
            val middleX = actualWidth / 2.0f
            val middleY = actualHeight / 2.0f
            val scaleMatrix = Matrix()
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
            if (scaledBitmap != null && bmp != null) {
                val canvas = Canvas(scaledBitmap)
                canvas.setMatrix(scaleMatrix)
                // The bitmap is drawn centered on the target, and the matrix scales it about that
                // center to fill it.
                canvas.drawBitmap(bmp, middleX - bmp.width / 2, middleY - bmp.height / 2,
                    Paint(Paint.FILTER_BITMAP_FLAG))
                val exif: ExifInterface
                try {
                    exif = ExifInterface(strImageFilePath)
                    // The EXIF rotation is baked into the pixels, because the bitmap written below
                    // carries no orientation tag.
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                    val matrix = Matrix()
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                        else -> {
                        }
                    }
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
                } catch (e: IOException) {
                }
                // The output name follows the workflow prefix, and its extension comes from the
                // source mime type.
                val compressedFile: File? = createTempFileForType(options.outMimeType)
                compressedFile?.let {
                    try {
                        FileOutputStream(it).use { resultFileOut ->
                            /**
                             *  Compressing the bitmap while writing to disk as a JPEG file format.
                             */
                            scaledBitmap?.compress(Bitmap.CompressFormat.JPEG, 80, resultFileOut)
                        }
                        // The original is deleted only once the output stream has opened.
                        checkAndDelete(File(strImageFilePath))
                    } catch (ex: IOException) { }
                    return it
                }
            }
        }
        // The original is returned when bounds could not be read, or when no scaled bitmap or
        // output file was produced.
        return imageFile
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size,
     * or 1 when the image already fits. For 4000x3000 with 1200x900 requested the result is 2,
     * since 1500 / 2 = 750 is not above 900.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height: Int = options.outHeight
        val width: Int = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

}
