/*
 * Routes every BatchCaptureDBIO call to a RealmOperations instance after checking its input: a
 * null key or byte array returns null or does nothing, and empty lists make no call. Single-item
 * add and delete wrap the item in a one-element list, so they share the batch realm operations.
 * Expiry reads all metadata through getAllImageMeta, picks the keys older than the configured live
 * time and removes them through batchDeleteImageMeta.
 */
package com.intuit.mobilelib.imagecapture.batch.database

import android.content.Context

import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.batch.database.realm.BatchCaptureDBIO
import com.intuit.mobilelib.imagecapture.batch.database.realm.RealmOperations
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig

import java.io.File
import java.util.concurrent.TimeUnit

open class DatabaseHandler(val context: Context,
                      private val realmOperator: RealmOperations,
                      val imageCaptureConfig: ImageCaptureConfig,
                      val utils: Utils) : BatchCaptureDBIO {

    override fun addImageData(byteArray: ByteArray?): String? {
        // A null array returns null without touching the database; otherwise the caller gets the
        // String that saveImageDataBytes returns.
        byteArray ?: return null
        return realmOperator.saveImageDataBytes(byteArray)
    }

    override fun addOrUpdateImageMeta(meta: PictureItem?) {
        meta?.let {
            realmOperator.batchAddOrUpdateImageMeta(listOf(meta))
        }
    }

    override fun batchAddOrUpdateImageMeta(metaList: List<PictureItem>) {
        if (!metaList.isNullOrEmpty()) {
            realmOperator.batchAddOrUpdateImageMeta(metaList)
        }

    }

    override fun batchDeleteImageMeta(keyList: List<String>) {
        if (!keyList.filterNotNull().isNullOrEmpty())
            realmOperator.batchDeleteImageMeta(keyList.filterNotNull())
    }

    override fun cleanupDeletedItems() {
        realmOperator.cleanupDeletedItems()
    }

    override fun deleteAllMeta() {
        realmOperator.deleteAllImageMeta()
    }

    override fun deleteDB() {
        // Removes only the file named REALM_DB_NAME under noBackupFilesDir; whether the deletion
        // succeeded is not reported.
        val databaseFile = File(context.noBackupFilesDir, Constants.REALM_DB_NAME)
        databaseFile.delete()
    }

    override fun deleteExpiredImageMeta() {
        val keyListToBeDeletedAfterMaxTime = mutableListOf<String>()
        getAllImageMeta().forEach { pictureItem: PictureItem ->
            val timeElapsed = System.currentTimeMillis() - pictureItem.createdTime
            // Age is truncated to whole seconds and must be strictly greater than
            // batchCaptureMaximumLiveTime: with a limit of 7, an item 7,900 ms old counts as 7 s
            // and is kept, while one 8,000 ms old counts as 8 s and is deleted.
            if (TimeUnit.MILLISECONDS.toSeconds(timeElapsed) > imageCaptureConfig.batchCaptureMaximumLiveTime) {
                keyListToBeDeletedAfterMaxTime.add(pictureItem.key)
            }
        }
        batchDeleteImageMeta(keyListToBeDeletedAfterMaxTime)
    }

    override fun deleteImageMeta(key: String?) {
        key?.let {
            realmOperator.batchDeleteImageMeta(listOf(key))
        }
    }

    override fun getAllImageMeta(): List<PictureItem> {
        return realmOperator.findAllImageMetaData()
    }

    override fun getImageData(key: String?): ByteArray? {
        key ?: return null
        return realmOperator.findImageDataBytes(key)
    }

    override fun getImageMeta(key: String?): PictureItem? {
        key ?: return null
        return realmOperator.findImageMeta(key)
    }

    override fun initDB() {
        realmOperator.initRealmDB()
    }

}
