/*
 * Draws a horizontal row of equal-width rounded bars that show step progress. The first
 * currentProgressNumber bars use the current color and the rest use the future color. Counts,
 * colors and spacing come from XML attributes when present; otherwise fixed defaults apply.
 * onMeasure must run before onDraw, because it sets the block width, height and corner radius that
 * drawing reads.
 */
package com.intuit.coreui.uicomponents

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.intuit.coreui.R
import com.intuit.core.util.CommonUtils
import kotlin.math.min

class ProgressIndicateView @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null, val defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val blockHeightDp = 4
    private var blockSeparationDp = 2
    private var blockHeightPixel = 0
    private var blockWidthPixel = 400
    private val desiredBlockWidthPixel = 400
    private var blockSeparationPixel = 0
    private val paint = Paint()
    private val rect = RectF()
    private var totalProgressNumber = 2
    private var currentProgressNumber = 1
    private var currentProgressColor = 0
    private var futureProgressColor = 0
    private var cornerRadiusPixel = 0f

    init {
        currentProgressColor = ContextCompat.getColor(context, R.color.secondaryGreen)
        futureProgressColor = ContextCompat.getColor(context, R.color.quinaryGray)
        initialize(context)
    }

    private fun initialize(context: Context) {
        attrs?.let { attributeSet ->
            val typedArray = (context.theme.obtainStyledAttributes(attributeSet, R.styleable.ProgressIndicateView, 0, 0))
            totalProgressNumber = typedArray.getInt(R.styleable.ProgressIndicateView_totalProgressNumber, totalProgressNumber)
            currentProgressNumber = typedArray.getInt(R.styleable.ProgressIndicateView_currentProgressNumber, currentProgressNumber)
            // The attribute is read as a raw pixel integer; only the fallback value is converted
            // from dp.
            blockSeparationPixel = typedArray.getInt(R.styleable.ProgressIndicateView_rectangleSeparation, CommonUtils.dpToPx(context, blockSeparationDp))
            currentProgressColor = typedArray.getColor(R.styleable.ProgressIndicateView_currentProgressColor, currentProgressColor)
            futureProgressColor = typedArray.getColor(R.styleable.ProgressIndicateView_futureProgressColor, futureProgressColor)
            typedArray.recycle()
        }
        // This is only a starting value; onMeasure replaces it with the measured height.
        blockHeightPixel = CommonUtils.dpToPx(context, blockHeightDp)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        rect.top = 0f
        // Bars are laid out left to right with no padding offset, each one starting one block
        // width plus one separation after the previous.
        for(i in 0 until totalProgressNumber) {
            // Example: width 400, separation 4 and 2 blocks give a block width of 198, so block 0
            // spans 0 to 198 and block 1 spans 202 to 400.
            rect.left = ((blockWidthPixel + blockSeparationPixel) * i).toFloat()
            rect.bottom = rect.top + blockHeightPixel
            rect.right = rect.left + blockWidthPixel
            paint.color = futureProgressColor
            // Only indices below currentProgressNumber are filled. A value of 0 leaves every bar
            // in the future color, and a value at or above the total fills all of them.
            if (i in 0 until currentProgressNumber) {
                paint.color = currentProgressColor
            }
            canvas?.drawRoundRect(
                rect, cornerRadiusPixel, cornerRadiusPixel, paint)
        }
    }

    /**
     * we are allowing the AT_MOST and EXACTLY view spec
     * returning the measured dimension when measureSpec is AT_MOST
     * returning the size returned by view spec when measureSpec is EXACTLY
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // Under UNSPECIFIED and AT_MOST the view asks for 400 px plus horizontal padding, and
        // AT_MOST then caps that at the parent's limit.
        if (widthMode != MeasureSpec.EXACTLY) {
            // Be whatever you want
            width = paddingStart + paddingEnd + desiredBlockWidthPixel
            if (widthMode == MeasureSpec.AT_MOST) {
                // Choose the smaller between your desired width and what the view said
                // you must fit
                width = min(width, MeasureSpec.getSize(widthMeasureSpec))
            }
        }
        // The separations between blocks are taken from the width and the rest is split evenly,
        // with integer division dropping any remainder. totalProgressNumber must be at least 1.
        blockWidthPixel = (width - blockSeparationPixel * (totalProgressNumber - 1)) / totalProgressNumber

        var height = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (heightMode != MeasureSpec.EXACTLY) {
            // Be whatever you want
            height = paddingTop + paddingBottom + CommonUtils.dpToPx(context, blockHeightDp)
            if (heightMode == MeasureSpec.AT_MOST) {
                // Choose the smaller between your desired height and what the view said
                // you must fit
                height = min(height, MeasureSpec.getSize(heightMeasureSpec))
            }
        }
        blockHeightPixel = height
        // A radius of half the height gives each bar fully rounded ends.
        cornerRadiusPixel = blockHeightPixel.toFloat() / 2
        setMeasuredDimension(width, height)
    }
}
