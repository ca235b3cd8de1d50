package com.intuit.uicomponents

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import kotlin.math.roundToInt

/**
 * Unit conversions (with the screen density) and view rendering shared by the IDS components.
 */
object Utility {

    fun getPixelsFromDP(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
    }

    fun getDPFromPixels(pixels: Int): Float {
        return pixels / Resources.getSystem().displayMetrics.density
    }

    /**
     * Draws the view, measured at its wrapped size when it has no size yet, into a bitmap drawable
     * whose bounds start at the given offsets.
     */
    fun getBoundedDrawableFromView(view: View, offsetX: Int, offsetY: Int): Drawable {
        if (view.width == 0 || view.height == 0) {
            val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(unspecified, unspecified)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val drawable = BitmapDrawable(view.resources, bitmap)
        drawable.setBounds(offsetX, offsetY, offsetX + bitmap.width, offsetY + bitmap.height)
        return drawable
    }
}
