/*
 * Deletes and reads captured images through the DatabaseHandler, pairing each blocking call with
 * an Async variant that runs it on a background thread or coroutine and then fires the callback
 * there, not on the caller's thread. Deletions remove image metadata first and then launch a
 * cleanup of deleted items without waiting for it.
 */
package com.intuit.mobilelib.imagecapture.common

import com.intuit.mobilelib.imagecapture.batch.PdfManager
import com.intuit.mobilelib.imagecapture.batch.database.DatabaseHandler

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Public file operations for this library.
 */
class ImageCaptureFileManager(val databaseHandler: DatabaseHandler) {

    fun deleteAllCachedImages() {
        databaseHandler.deleteDB()
    }

    /**
     * Uses a plain Thread, so the callback runs on that thread once the database delete returns.
     */
    fun deleteAllCachedImagesAsync(callback: () -> Unit) {
        Thread {
            deleteAllCachedImages()
            callback.invoke()
        }.start()
    }

    fun deleteImageWithID(id: String) {
        databaseHandler.deleteImageMeta(id)
        // Fire-and-forget: the method returns before cleanup ends, so an Async callback can fire
        // while cleanup is still running.
        GlobalScope.launch {
            databaseHandler.cleanupDeletedItems()
        }
    }

    fun deleteImageWithIDAsync(id: String, callback: () -> Unit) {
        GlobalScope.launch {
            deleteImageWithID(id)
            callback.invoke()
        }
    }

    fun deleteImageWithIDs(ids: List<String>) {
        databaseHandler.batchDeleteImageMeta(ids)
        GlobalScope.launch {
            databaseHandler.cleanupDeletedItems()
        }
    }

    fun deleteImageWithIDsAsync(ids: List<String>, callback: () -> Unit) {
        GlobalScope.launch {
            deleteImageWithIDs(ids)
            callback.invoke()
        }
    }

    /**
     * When no metadata exists for the id, a null key is passed on to getImageData.
     */
    fun getImageByteWithID(id: String): ByteArray? = databaseHandler.getImageData(databaseHandler.getImageMeta(id)?.finalizedImageKey)

    fun getImageByteWithIDAsync(id: String, callback: (ByteArray?) -> Unit) {
        GlobalScope.launch {
            callback.invoke(getImageByteWithID(id))
        }
    }

    /**
     * Only SUBMITTED entries are kept and ordered by index, so entries with index 2 and 0 yield
     * the key of index 0 first.
     */
    fun getReviewedImageIDs(): List<String> = databaseHandler.getAllImageMeta().filter {
        it.status == Constants.BatchImageStatus.SUBMITTED
    }.sortedBy {
        it.index
    }.map {
        it.key
    }

    fun getReviewedImageIDsAsync(callback: (List<String>) -> Unit) {
        GlobalScope.launch {
            callback.invoke(getReviewedImageIDs())
        }
    }

    fun getSubmittedByteArrayWithIdForPDF(id: String): ByteArray? = databaseHandler.getImageData(databaseHandler.getImageMeta(id)?.finalizedImageKey)

    /**
     * Does nothing when no PdfManager instance exists.
     */
    fun closePDFDocument() {
        PdfManager.instance?.closePdfDocument()
    }
}
