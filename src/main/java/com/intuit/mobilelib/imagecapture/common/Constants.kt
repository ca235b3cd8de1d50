/*
 * Gathers shared literals: a low-storage threshold in MB, an integer code, the Realm file name,
 * and string or int tags for database columns, batch image statuses, preview screens and reorder
 * touch states.
 */
package com.intuit.mobilelib.imagecapture.common

object Constants {
    /**
     * Only this value is const and inlined at compile time; the others are read through property
     * getters.
     */
    const val LOW_STORAGE_LIMIT_IN_MB = 30
    val PHOTO_GALLERY: Int = 12255
    val REALM_DB_NAME = "ImageCaptureRealmDb.realm"

    object DBColumnName {
        /**
         * Each column string matches its property name exactly.
         */
        val key = "key"
        val status = "status"
        val cropPointsKey = "cropPointsKey"
        val cropImageKey = "cropImageKey"
        val thumbnailImageKey = "thumbnailImageKey"
        val rawBytesKey = "rawBytesKey"
        val finalImageKey = "finalImageKey"
        val createdTime = "createdTime"
        val updatedTime = "updatedTime"
        val rotation = "rotation"
    }

    object BatchImageStatus {
        val EDITTING = "editting"
        val SUBMITTED = "submitted"
        val DELETED = "deleted"
    }

    object ImagePreviewState {
        val imagePreviewView = "image_preview_view"
        val reorderView = "reorder_view"
        val reorderDetailView = "reorder_detail_view"
    }

    object ReorderActionState {
        val DROP_OFF = 0
        val PRESS_DOWN = 2
    }


}
