package com.intuit.mobilelib.imagecapture.batch

import android.graphics.Rect
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import java.util.UUID

/**
 * This class used for holding the image item
 */
data class PictureItem(
        // per picture identity
        var key: String = UUID.randomUUID().toString(),

        // index in the complete list
        var index: Int = -1, //order in list


        // The status of the picture
        var status: String = Constants.BatchImageStatus.EDITTING,

        // Rotation applied to the final image
        var rotation: Int = 0,

        // detected rect cropped corner points
        var cropPoints: Pair<Rect, QuadrilateralF>? = null,

        // Parts of the final image

        // The image key after crop is performed
        var cropImageKey: String? = null,

        // The thumbnail image key
        var thumbnailImageKey: String? = null,

        // Key of the raw image bytes; the bytes themselves are not held here
        var rawBytesKey: String? = null,


        // Final image for exporting
        var finalizedImageKey: String? = null,


        //The image creation time
        var createdTime: Long = System.currentTimeMillis(),

        //The image updated time
        var updatedTime: Long = System.currentTimeMillis(),

        var isSelected:Boolean = false
)
