/*
 * Declares the storage contract for batch-captured images: raw image bytes and PictureItem
 * metadata are read and written separately by string key, with single and batch metadata updates
 * and deletes, plus whole-database setup and removal.
 */
package com.intuit.mobilelib.imagecapture.batch.database.realm

import com.intuit.mobilelib.imagecapture.batch.PictureItem

interface BatchCaptureDBIO {
    fun initDB()

    fun deleteDB()

    fun getImageMeta(key: String?): PictureItem?

    fun getAllImageMeta(): List<PictureItem>

    fun getImageData(key: String?): ByteArray?

    fun addOrUpdateImageMeta(meta: PictureItem?)

    fun addImageData(byteArray: ByteArray?): String?

    fun deleteImageMeta(key: String?)

    fun batchDeleteImageMeta(keyList: List<String>)

    fun batchAddOrUpdateImageMeta(metaList: List<PictureItem>)

    fun cleanupDeletedItems()

    fun deleteExpiredImageMeta()

    fun deleteAllMeta()
}
