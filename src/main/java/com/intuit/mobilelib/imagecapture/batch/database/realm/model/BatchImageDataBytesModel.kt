package com.intuit.mobilelib.imagecapture.batch.database.realm.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

/**
 * Realm model for image data contained as ByteArray
 */
open class BatchImageDataBytesModel(
    @PrimaryKey var key: String = UUID.randomUUID().toString(),
    var data: ByteArray? = null,
    var createdTime: Long = System.currentTimeMillis()
) : RealmObject()
