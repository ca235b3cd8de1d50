/*
 * Shows a stored image in an ImageView by reading its bytes by key, decoding them through Utils
 * and rotating the bitmap before display.
 */
package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.widget.ImageView

import com.intuit.mobilelib.imagecapture.batch.database.DatabaseHandler

class ImageLoader(
        val context: Context,
        val utils: Utils,
        val databaseHandler: DatabaseHandler
) {
    /**
     * Load image with key into imageView.
     */
    fun loadImageByKey(imageView: ImageView, imageKey: String?, rotation: Int = 0) {
        // A null key leaves the view unchanged.
        imageKey?.let {
            val imageData = databaseHandler.getImageData(it)

            val bm = utils.byteToBitmap(imageData)
            val rotatedBm = if (bm != null) {
                bm.rotate(rotation.toFloat())
            } else {
                null
            }


            // If decoding fails, the view is given a null bitmap, which clears it.
            imageView.setImageBitmap(rotatedBm)
        }
    }
}
