package com.intuit.mobilelib.imagecapture.batch.database.realm.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

/**
 * Realm model for crop points in batch mode
 */
open class BatchImageCropPointsModel(
    @PrimaryKey var key: String = UUID.randomUUID().toString(),
    var cropRectLeft: Int = 0,
    var cropRectRight: Int = 0,
    var cropRectBottom: Int = 0,
    var cropRectTop: Int = 0,
    var cropQuadTopLeft_x: Float = 0F,
    var cropQuadTopLeft_y: Float = 0F,
    var cropQuadTopRight_x: Float = 0F,
    var cropQuadTopRight_y: Float = 0F,
    var cropQuadBottomLeft_x: Float = 0F,
    var cropQuadBottomLeft_y: Float = 0F,
    var cropQuadBottomRight_x: Float = 0F,
    var cropQuadBottomRight_y: Float = 0F,
    var timestamp: Long = System.currentTimeMillis()
) : RealmObject()
