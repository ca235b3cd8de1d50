package com.intuit.coreui.uicomponents.tooltip

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.intuit.coreui.R

/**
 * A tool tip class that holds content of a view that can be configured pointing up or down.
 *
 * @constructor  Create Tool tip
 *
 * @param contentView
 * @param anchorView
 * @param gravity
 * @param color Colour to be filled as a background of tooltip.
 * @property color The background colour of the tool tip.
 */
class ToolTip(
    contentView: View,
    private val anchorView: View,
    private val gravity: Int /* Must be Gravity.TOP or Gravity.BOTTOM */,
    @ColorInt var color: Int /* Colour to be set as background the of tooltip*/
) {

    private var context: Context = contentView.context
    private var popupWindow: PopupWindow =
        PopupWindow(context, null, android.R.attr.popupWindowStyle)
    private var rootView: View = anchorView.rootView
    private var isFirstTimeShown: Boolean = true
    private val popupContainer: LinearLayout =
        LayoutInflater.from(context).inflate(R.layout.tooltip_container, null, false) as LinearLayout
    private var arrowView: PopupTailView
    private var dismissed: Boolean = false
    private var tooltipContainer: View
    private var onDismissToolTip: (() -> Unit)? = null

    init {
        popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setClippingEnabled(false)
        popupWindow.setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                val ivCancel = popupContainer.findViewById<ImageView>(R.id.ivCancel)
                // Raw screen coordinates are compared, so the target's bounds come from
                // getLocationOnScreen.
                if (isWithinBounds(ivCancel, event!!)) {
                    dismiss()
                }
                // Every touch is consumed here, so only a touch on the cancel icon dismisses the
                // tooltip.
                return true
            }

        })
        var borderColor = color
        // Color.WHITE is -1, so the default constructor falls back to the themed background and
        // border colours.
        if (borderColor == -1) {
            color = ContextCompat.getColor(contentView.context, R.color.windowBackground)
            borderColor = ContextCompat.getColor(contentView.context, R.color.senaryGray)
        }

        popupContainer.background = ContextCompat.getDrawable(context, R.drawable.tooltip_border)
        (popupContainer.background.mutate() as GradientDrawable).setColor(color)

        arrowView = PopupTailView(context)
        arrowView.setBackgroundAndBorderForView(color, borderColor, true)
        // Only TOP and BOTTOM are accepted; any other gravity fails at construction.
        when (gravity) {
            Gravity.TOP -> {
                arrowView.rotation = 180.0f
            }
            Gravity.BOTTOM -> {
                arrowView.rotation = 0.0f
            }
            else -> {
                throw UnsupportedOperationException("Gravity not supported")
            }
        }

        val contentContainer = popupContainer.findViewById<FrameLayout>(R.id.contentContainer)
        contentContainer.addView(contentView)

        tooltipContainer =
            FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        val arrowViewWidth =
            context.resources.getDimension(R.dimen.tooltip_arrow_width).toInt()
        val arrowViewHeight =
            context.resources.getDimension(R.dimen.tooltip_arrow_height).toInt()
        val arrowViewLayoutParams = FrameLayout.LayoutParams(arrowViewWidth, arrowViewHeight)
        arrowViewLayoutParams.gravity = Gravity.CENTER
        arrowView.layoutParams = arrowViewLayoutParams
        arrowView.elevation = context.resources.getDimension(R.dimen.tooltip_elevation)

        val linearLayoutParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        val horizontalMargin =
            context.resources.getDimension(R.dimen.tooltip_horizontal_margins).toInt()
        linearLayoutParams.setMargins(
            horizontalMargin,
            0,
            context.resources.getDimension(R.dimen.tooltip_horizontal_margins).toInt(),
            0
        )
        (tooltipContainer as FrameLayout).addView(popupContainer, linearLayoutParams)
        (tooltipContainer as FrameLayout).addView(arrowView)

        popupWindow.contentView = tooltipContainer
        popupWindow.contentView.visibility = View.VISIBLE
    }

    constructor(contentView: View, anchorView: View, gravity: Int) : this(
        contentView,
        anchorView,
        gravity,
        /* Colour to be set as background the of tooltip*/
        Color.WHITE
    )

    companion object {
        const val SPACE_DELTA = 3
    }

    fun doOnDismissToolTip(onDismiss: () -> Unit) {
        onDismissToolTip = onDismiss
    }

    fun show(){
        verifyDismissed()
        val contentView = tooltipContainer
        contentView.viewTreeObserver.addOnGlobalLayoutListener(locationLayoutListener)
        rootView.post(object : Runnable {
            override fun run() {
                if (rootView.isShown()) {
                    // Shown at the root's bottom-right corner with clipping off, so it sits out of
                    // view until the layout listener moves it into place.
                    popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, rootView.width, rootView.height)
                }
            }
        })
    }

    private val locationLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (dismissed) {
                return
            }
            // A height of zero means the content is not measured yet; this listener stays attached
            // and retries on the next layout pass.
            if (popupWindow.contentView.height <= 0) {
                return
            }
            // Remove the global layout listener and hand over to the arrow listener
            popupWindow.contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // The caret is placed only after the popup has moved, because its x depends on the
            // popup's on-screen position.
            popupWindow.contentView.viewTreeObserver.addOnGlobalLayoutListener(arrowLayoutListener)

            // The caret overlaps the container inside the frame, so on first show the window grows
            // by the caret height to fit both.
            if (isFirstTimeShown) {
                /*
                   For the first time make sure popup is computed with height
                   plus height of caret
               */
                popupWindow.update(
                    popupWindow.width,
                    popupWindow.contentView.height + arrowView.height
                )
                isFirstTimeShown = false
            }

            val p = calculatePopupLocation()
            // Clipping turns back on only now, so the window stays inside the screen from here on.
            popupWindow.isClippingEnabled = true
            popupWindow.update(
                p.x.toInt(),
                p.y.toInt(),
                popupWindow.width,
                popupWindow.height,
                true
            )
            popupWindow.contentView.requestLayout()
        }
    }

    /**
     * Rendering the caret
     *
     * We need to wait until the popup window's content view dimensions are valid to be read.
     * This is important as we need to know the popup's dimensions in order to properly place
     * the arrow
     *
     */
    private val arrowLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (dismissed) {
                return
            }
            popupWindow.contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            // Calculate the position of the caret on the screen
            // This needs to take into account edge cases for alignment of the popup
            // on the screen

            // Ancor location on screen
            val ancorRectOnScreen = calculateRectOnScreen(anchorView)
            // Popup location on screen
            val popupRectOnScreen = calculateRectOnScreen(popupWindow.contentView)

            var deltaX = tooltipContainer.paddingLeft.toFloat()
            // Centres the caret under the anchor. With popup width 200, caret width 20, popup
            // centre 500 and anchor centre 450, this gives 100 - 10 - 50 = 40.
            val arrowXPos =
                (popupRectOnScreen.width() / 2f) - (arrowView.width / 2f) - (popupRectOnScreen.centerX() - ancorRectOnScreen.centerX())
            // At or below the left padding, the caret stays at the padding.
            if (arrowXPos > deltaX) {
                // Keep the caret inside the right edge of the popup
                if (arrowXPos + deltaX + arrowView.width > popupRectOnScreen.width()) {
                    // With popup width 200, caret 20 and padding 0, an arrowXPos of 190 clamps to
                    // 180.
                    deltaX = popupRectOnScreen.width() - arrowView.width - deltaX
                } else {
                    deltaX = arrowXPos
                }
            }
            arrowView.x = deltaX

            // Because we are positioning views absolutely, the y coordinate needs to be adjusted
            when (gravity) {
                Gravity.TOP -> {
                    val y =
                        popupContainer.bottom.toFloat() - SPACE_DELTA
                    arrowView.y = y
                }
                Gravity.BOTTOM ->{
                    arrowView.y = popupWindow.contentView.top.toFloat()
                    val y = popupWindow.contentView.top.toFloat() + (arrowView.height.toFloat() - SPACE_DELTA)
                    // Moves the container below the caret, less SPACE_DELTA, so they overlap by
                    // that many pixels.
                    popupContainer.y = y
                    popupContainer.invalidate()
                }
                else -> {
                    //Noop - will never get here because we throw an exception in the init block
                }
            }

            arrowView.elevation = context.resources.getDimension(R.dimen.tooltip_elevation)
            arrowView.invalidate()
            popupWindow.contentView.requestLayout()
            tooltipContainer.visibility = View.VISIBLE
        }

    }

    /**
     * Verify dismissed
     *
     * Verifies the state of the the popup window
     *
     */
    private fun verifyDismissed() {
        // Guards show() against reuse after dismiss().
        if (dismissed) {
            throw java.lang.IllegalArgumentException("Tooltip has been dismissed.")
        }
    }

    /**
     * Calculate popup location
     *
     *  This calculation needs to be performed to correctly align the caret with the ancor
     *  <p/>
     *  We use a parent view (tooltipContainer) to hold the popup and the caret views.
     * <p/>
     * This should be inflated views so that we can inquire about dimension
     */
    private fun calculatePopupLocation(): PointF {
        val deltaPoint = PointF()
        val anchorRectInWindow = calculateRectInWindow(anchorView)
        val anchorRectInCenter = PointF(anchorRectInWindow.centerX(), anchorRectInWindow.centerY())

        when (gravity) {
            Gravity.TOP -> {
                // With an anchor spanning x 100 to 300 and content width 200, x = 200 - 100 = 100,
                // centring the popup on the anchor.
                deltaPoint.x = anchorRectInCenter.x - popupWindow.contentView.width / 2f
                // Places the whole window, including the caret, above the anchor with the vertical
                // offset as a gap.
                deltaPoint.y = (anchorRectInWindow.top -
                        popupWindow.height) -
                        context.resources.getDimension(R.dimen.tooltip_vertical_offset)
            }
            Gravity.BOTTOM -> {
                deltaPoint.x = anchorRectInCenter.x - popupWindow.contentView.width / 2f
                deltaPoint.y = anchorRectInWindow.bottom + context.resources.getDimension(R.dimen.tooltip_vertical_offset)
            }
            else -> throw  UnsupportedOperationException("Gravity not supported")
        }
        return deltaPoint
    }

    fun dismiss() {
        // hide() returns early once dismissed is set, so it must run before the flag changes.
        hide()
        dismissed = true
        // After this, show() throws; a tooltip cannot be shown again once dismissed.
        onDismissToolTip?.invoke()
    }

    /**
     * Unlike dismiss(), this leaves the tooltip reusable; show() attaches the listeners again.
     */
    fun hide() {
        if (dismissed) {
            return
        }
        popupWindow.dismiss()
        popupWindow.contentView.viewTreeObserver.removeOnGlobalLayoutListener(locationLayoutListener)
        popupWindow.contentView.viewTreeObserver.removeOnGlobalLayoutListener(arrowLayoutListener)
    }

    fun isShown(): Boolean {
        // Reflects only the dismissed flag, so it stays true after hide() alone.
        return !dismissed
    }

    /**
     * Uses measured sizes, so the view must have been measured for the rect to be valid.
     */
    private fun calculateRectOnScreen(view: View): RectF {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            (location[0] + view.measuredWidth).toFloat(),
            (location[1] + view.measuredHeight).toFloat()
        )
    }

    private fun calculateRectInWindow(view: View): RectF {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            (location[0] + view.measuredWidth).toFloat(),
            (location[1] + view.measuredHeight).toFloat()
        )
    }

    private fun isWithinBounds(targetView: View, event: MotionEvent): Boolean {
        val xEvent = Math.round(event.rawX)
        val yEvent = Math.round(event.rawY)

        val l = IntArray(2)
        targetView.getLocationOnScreen(l)
        val x = l[0]
        val y = l[1]
        val w = targetView.width
        val h = targetView.height

        // Edges count as inside.
        return xEvent >= x && xEvent <= x + w && (yEvent >= y && yEvent <= y + h)
    }
}
