package com.intuit.mobilelib.imagecapture.batch.database.realm.model

import com.intuit.mobilelib.imagecapture.common.Constants
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

/**
 * Realm model for image metadata in batch mode
 */
open class BatchImageMetaModel(
    @PrimaryKey var key: String = UUID.randomUUID().toString(),
    var index: Int = -1,
    var status: String = Constants.BatchImageStatus.EDITTING,
    var rotation: Int = 0,
    var cropPoints: BatchImageCropPointsModel? = null,
    var cropImageKey: String? = null,
    var thumbnailImageKey: String? = null,
    var rawBytesKey: String? = null,
    var finalImageKey: String? = null,
    var createdTime: Long = System.currentTimeMillis(),
    var updatedTime: Long = System.currentTimeMillis()
) : RealmObject()
