/*
 * Persists batch-captured PictureItem objects in a Realm database by mapping each one to a
 * BatchImageMetaModel row, with its crop rect and quadrilateral stored as a separate crop points
 * row under the item's key. Image bytes are stored as their own rows, and meta rows refer to them
 * by key. initRealmDB must succeed first, because getRealm throws while realmConfig is null. Each
 * DB access function opens a Realm instance, runs one transaction and closes it. Deletion has two
 * steps: rows are flagged DELETED, which hides them from getMetaQuery, and cleanupDeletedItems
 * later removes the flagged rows along with byte and crop rows that no meta row references.
 */
package com.intuit.mobilelib.imagecapture.batch.database.realm

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.batch.database.realm.model.BatchImageCropPointsModel
import com.intuit.mobilelib.imagecapture.batch.database.realm.model.BatchImageDataBytesModel
import com.intuit.mobilelib.imagecapture.batch.database.realm.model.BatchImageMetaModel
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmQuery

class RealmOperations
constructor(
    var context: Context,
    val realmConfigurationHandler: RealmConfigurationHandler,
    val utils: Utils
) {

    // Null until initRealmDB stores the handler's result; while null, every getRealm call throws
    // with ExceptionMsg.configNull.
    private var realmConfig: RealmConfiguration? = null

    /**
     * Query over all meta models that are not flagged as deleted
     */
    private fun getMetaQuery(realm: Realm): RealmQuery<BatchImageMetaModel> {
        return realm.where(BatchImageMetaModel::class.java)
            .notEqualTo(Constants.DBColumnName.status, Constants.BatchImageStatus.DELETED)
    }

    private fun getRealm(): Realm {
        return realmConfig?.let {
            // Failures are thrown as a plain Throwable, not an Exception, so callers that catch
            // only Exception will not intercept them. Each returned instance must be closed by the
            // caller.
            Realm.getInstance(it) ?: throw Throwable(RealmOperations.ExceptionMsg.realmInitFailure)
        } ?: throw Throwable(RealmOperations.ExceptionMsg.configNull)
    }


    /**
     * Converts a crop rect and quadrilateral into a crop points model stored under the given key
     */
    private fun toModelCropPoints(
        key: String,
        cropPoints: Pair<Rect, QuadrilateralF>?
    ): BatchImageCropPointsModel? {
        return cropPoints?.let {
            val cropRect = it.first
            val quadrilateralF = it.second

            // This return exits toModelCropPoints directly from inside the inline let. The crop
            // row is keyed by the picture item key, which is how cleanupDeletedItems later matches
            // crop rows to their meta rows.
            return BatchImageCropPointsModel(key).apply {
                cropRectLeft = cropRect.left
                cropRectRight = cropRect.right
                cropRectBottom = cropRect.bottom
                cropRectTop = cropRect.top

                cropRectLeft = cropRect.left
                cropRectRight = cropRect.right
                cropRectBottom = cropRect.bottom
                cropRectTop = cropRect.top

                cropQuadTopLeft_x = quadrilateralF.topLeft.x
                cropQuadTopLeft_y = quadrilateralF.topLeft.y
                cropQuadTopRight_x = quadrilateralF.topRight.x
                cropQuadTopRight_y = quadrilateralF.topRight.y
                cropQuadBottomLeft_x = quadrilateralF.bottomLeft.x
                cropQuadBottomLeft_y = quadrilateralF.bottomLeft.y
                cropQuadBottomRight_x = quadrilateralF.bottomRight.x
                cropQuadBottomRight_y = quadrilateralF.bottomRight.y
            }
        }
    }

    /**
     * Converts a crop points model back into a crop rect and quadrilateral
     */
    private fun toPictureItemCropPoints(
        batchImageCropPointsModel: BatchImageCropPointsModel?
    ): Pair<Rect, QuadrilateralF>? {
        return batchImageCropPointsModel?.let {
            // Rect takes left, top, right, bottom in that order, so the model fields are read in
            // that sequence.
            val rect = Rect(
                it.cropRectLeft,
                it.cropRectTop,
                it.cropRectRight,
                it.cropRectBottom
            )

            val topLeft = PointF(it.cropQuadTopLeft_x, it.cropQuadTopLeft_y)
            val topRight = PointF(it.cropQuadTopRight_x, it.cropQuadTopRight_y)
            val bottomLeft = PointF(it.cropQuadBottomLeft_x, it.cropQuadBottomLeft_y)
            val bottomRight = PointF(it.cropQuadBottomRight_x, it.cropQuadBottomRight_y)

            // The corners are passed as topLeft, topRight, bottomLeft, bottomRight, matching the
            // fields written by toModelCropPoints.
            val quadrilateralF = QuadrilateralF(
                topLeft,
                topRight,
                bottomLeft,
                bottomRight
            )
            Pair(rect, quadrilateralF)
        }
    }

    /**
     * @param model
     * @return list of non-null and distinct image data keys of the model
     */
    private fun getModelImageDataKeys(model: BatchImageMetaModel): List<String> {

        // Null keys are dropped and repeats are removed. For example, raw "a", crop null,
        // thumbnail "b" and final "a" give ["a", "b"]. cleanupDeletedItems keeps exactly the byte
        // rows named by these keys.
        return listOfNotNull(
            model.rawBytesKey,
            model.cropImageKey,
            model.rawBytesKey,
            model.thumbnailImageKey,
            model.finalImageKey
        ).distinct()
    }


    /***********************
     * DB Access Functions
     *********************/

    fun batchAddOrUpdateImageMeta(metaList: List<PictureItem>) {
        val realm = getRealm()
        // Each caller-supplied PictureItem is mutated with a fresh updatedTime before conversion,
        // so the caller sees the new timestamp too. insertOrUpdate replaces any existing row that
        // has the same primary key.
        realm.executeTransaction { bgRealm ->
            metaList.forEach { meta ->
                meta.updatedTime = System.currentTimeMillis()
                bgRealm.insertOrUpdate(toMetaModel(meta))
            }
        }
        realm.close()
    }

    fun batchDeleteImageMeta(keyList: List<String>) {
        val realm = getRealm()
        realm.executeTransaction { it ->
            // without keys the query would match every item
            if (keyList.isEmpty()) return@executeTransaction

            // Builds key == k1 OR key == k2 … on top of the not-DELETED filter. For example, keys
            // [a, b] add equalTo(a), or(), equalTo(b); no or() follows the last key.
            val query = getMetaQuery(realm)
            keyList.forEachIndexed { index, key ->
                query.equalTo(Constants.DBColumnName.key, key)
                if (index!=keyList.lastIndex) query.or()
            }

            val resultModelMeta = query.findAll()

            // A soft delete: the rows stay in the database and only their status changes. The
            // change persists because the results are managed objects modified inside the
            // transaction.
            resultModelMeta.forEach { model ->
                model.status = Constants.BatchImageStatus.DELETED
            }
        }

        realm.close()
    }

    /**
     * Remove the flagged delete
     */
    fun cleanupDeletedItems() {
        val realm = getRealm()

        realm.executeTransaction { it ->
            val items = it.where(BatchImageMetaModel::class.java)
                .findAll()

            // The DELETED rows are copied into a separate list before any are deleted, so the
            // deletion loop does not walk the query results while removing rows from them.
            val deletedMetaModels =
                items.filter {
                    it.status == Constants.BatchImageStatus.DELETED
                }.toMutableList()

            deletedMetaModels.forEach { deletedMeta ->
                deletedMeta.cropPoints?.deleteFromRealm()
                deletedMeta.deleteFromRealm()
            }

            val imageDataKeysToKeep = mutableListOf<String>()
            val imageMetaKeysToKeep = mutableListOf<String>()

            // The keep lists are built from the meta rows in items. A byte or crop row survives
            // only if some meta row here references it.
            items.forEach { targetModel ->
                imageDataKeysToKeep.addAll(getModelImageDataKeys(targetModel))
                imageMetaKeysToKeep.add(targetModel.key)
            }

            //remove image data bytes no longer used
            val imageDataBytesQuery = it.where(BatchImageDataBytesModel::class.java)
            val distinctImageDataKeysToKeep = imageDataKeysToKeep.distinct()
            // Builds key != k1 AND key != k2 …, so the query matches rows that no kept key names,
            // and those rows are deleted. For example, keep [a, b] with stored rows a, b, c
            // removes only c. With an empty keep list, no condition is added and every byte row
            // matches.
            distinctImageDataKeysToKeep.forEachIndexed { index, key ->
                imageDataBytesQuery.notEqualTo(Constants.DBColumnName.key, key)
                if (index!=distinctImageDataKeysToKeep.lastIndex) imageDataBytesQuery.and()
            }
            imageDataBytesQuery.findAll().deleteAllFromRealm()

            //remove image crop points no longer used
            val imageCropPointsQuery = it.where(BatchImageCropPointsModel::class.java)
            // Crop rows share their owner's meta key, so this removes crop rows whose meta row is
            // gone. As with bytes, an empty key list matches every crop row.
            imageMetaKeysToKeep.forEachIndexed { index, key ->
                imageCropPointsQuery.notEqualTo(Constants.DBColumnName.key, key)
                if (index!=imageMetaKeysToKeep.lastIndex) imageCropPointsQuery.and()
            }
            imageCropPointsQuery.findAll().deleteAllFromRealm()
        }

        realm.close()
    }

    fun deleteAllImageMeta() {
        val realm = getRealm()
        // Flags every row that is not already DELETED. They stay in the database until
        // cleanupDeletedItems runs.
        realm.executeTransaction { bgRealm ->
            val resultMeta = getMetaQuery(bgRealm).findAll()

            resultMeta.forEach { meta -> meta.status = Constants.BatchImageStatus.DELETED }
            bgRealm.insertOrUpdate(resultMeta)
        }
        realm.close()
    }

    fun findAllImageMetaData(): List<PictureItem> {
        val metaInfoList = mutableListOf<PictureItem>()
        val realm = getRealm()
        // Rows are converted to PictureItem before the Realm is closed, because managed objects
        // become unusable after close.
        realm.executeTransaction { bgRealm ->
            metaInfoList.addAll(
                getMetaQuery(bgRealm).findAll()
                    .map { toPictureItem(it) }
            )
        }
        realm.close()
        return metaInfoList
    }

    fun findAllImageMetaDataByStatus(status: String): List<PictureItem> {
        val metaInfoList = mutableListOf<PictureItem>()
        val realm = getRealm()
        // The status filter is added to the not-DELETED filter, so passing DELETED always yields
        // an empty list.
        realm.executeTransaction { bgRealm ->
            metaInfoList.addAll(
                getMetaQuery(bgRealm).equalTo(
                    Constants.DBColumnName.status,
                    status
                ).findAll().map { toPictureItem(it) }
            )
        }
        realm.close()
        return metaInfoList
    }

    /**
     * Locate image data bytes with unique key
     */
    fun findImageDataBytes(key: String?): ByteArray? {
        var imageDataBytes: ByteArray? = null
        // A null key returns null without opening a Realm. A key with no matching row also yields
        // null.
        if (key == null) return null
        val realm = getRealm()
        realm.executeTransaction { bgRealm ->
            imageDataBytes =
                bgRealm.where(BatchImageDataBytesModel::class.java)
                    .equalTo(Constants.DBColumnName.key, key)
                    .findFirst()
                    ?.let {
                        // The byte array is read out while the Realm is still open.
                        it.data
                    }
        }
        realm.close()
        return imageDataBytes
    }

    fun findImageMeta(key: String): PictureItem? {
        var metaInfo : PictureItem? = null
        val realm = getRealm()
        realm.executeTransaction { bgRealm ->
            getMetaQuery(bgRealm).equalTo(Constants.DBColumnName.key, key).findFirst()?.let {
                metaInfo = toPictureItem(it)
            }
        }
        realm.close()
        return metaInfo
    }

    fun initRealmDB(): Boolean {
        // Returns false when the handler produced no config; every later access function then
        // throws.
        realmConfig = realmConfigurationHandler.init()
        return realmConfig != null
    }

    fun saveImageDataBytes(dataBytes: ByteArray): String? {
        // No key is passed here, so the key comes from the model itself and is read back after the
        // insert.
        val model = BatchImageDataBytesModel(
            data = dataBytes
        )

        val realm = getRealm()
        realm.executeTransaction { bgRealm ->
            bgRealm.insertOrUpdate(model)
        }
        realm.close()
        return model.key //return key so meta data can save data by key
    }

    // Messages for the Throwables that getRealm raises.
    object ExceptionMsg {
        val realmInitFailure = "Fail to initialize realm"
        val configNull = "Realm config is null"
    }

    // The crop points row is given the picture item's key. The item's finalizedImageKey is stored
    // as finalImageKey.
    fun toMetaModel(pictureItem: PictureItem): BatchImageMetaModel {
        return BatchImageMetaModel(
            key = pictureItem.key,
            index = pictureItem.index,
            status = pictureItem.status,
            rotation = pictureItem.rotation,
            cropPoints = toModelCropPoints(pictureItem.key, pictureItem.cropPoints),
            cropImageKey = pictureItem.cropImageKey,
            thumbnailImageKey = pictureItem.thumbnailImageKey,
            rawBytesKey = pictureItem.rawBytesKey,
            finalImageKey = pictureItem.finalizedImageKey,
            createdTime = pictureItem.createdTime,
            updatedTime = pictureItem.updatedTime
        )
    }

    // The inverse of toMetaModel. Crop points come back as null when the model has no crop row.
    fun toPictureItem(model: BatchImageMetaModel): PictureItem =
        PictureItem(
            key = model.key,
            index = model.index,
            status = model.status,
            rotation = model.rotation,
            cropPoints = toPictureItemCropPoints(model.cropPoints),
            cropImageKey = model.cropImageKey,
            thumbnailImageKey = model.thumbnailImageKey,
            rawBytesKey = model.rawBytesKey,
            finalizedImageKey = model.finalImageKey,
            createdTime = model.createdTime,
            updatedTime = model.updatedTime
        )
}
