/*
 * Size helpers that depend on the Context's display resources.
 */
package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.graphics.Bitmap
import com.intuit.mobilelib.imagecapture.R

class ContextUtils(val context: Context, val utils: Utils) {

    fun createThumbnail(bitmap: Bitmap, maxWidth: Float = (utils.getScreenWidth() * 0.8).toFloat(),
                        maxHeight: Float = getBatchThumbnailHeight()): Bitmap {
        // Height is fixed at maxHeight and width follows the aspect ratio up to maxWidth:
        // 1000x2000 at height 400 gives 200x400, while 4000x1000 asks for 1600 and is held at
        // maxWidth, height still 400.
        val newWidth = Math.min((bitmap.width / bitmap.height.toDouble()) * maxHeight, maxWidth.toDouble()).toInt()
        val newHeight = maxHeight.toInt()
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
    }

    fun dpToPixel(dp: Float): Float {
        // At density 2.0, 10 dp gives 20 px.
        return dp * context.resources.displayMetrics.density
    }

    fun getBatchThumbnailHeight() = context.resources.getDimension(R.dimen.batch_thumbnail_height)

}
