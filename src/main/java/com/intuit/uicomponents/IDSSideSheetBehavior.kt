/*
 * Lets a CoordinatorLayout child be dragged horizontally as a side sheet and reports when it is
 * dismissed. The ViewDragHelper is created on the first layout and drives both touch hooks. Its
 * callback keeps the sheet's top fixed and its left edge no further left than the open position;
 * on release the sheet settles either open or fully past the right edge. SettleRunnable steps that
 * animation each frame and calls the dismiss listener when a rightward fling ends.
 */
package com.intuit.uicomponents

import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

open class IDSSideSheetBehavior<V : View> : CoordinatorLayout.Behavior<V>() {
    interface OnDismissListener {
        fun onDismiss()
    }

    private var viewDragHelper: ViewDragHelper? = null
    private var dismissListener: OnDismissListener? = null
    private var dragStateChangeListener: DragStateChangeListener? = null

    fun setOnDismissListener(dismissListener: OnDismissListener) {
        this.dismissListener = dismissListener
    }

    interface DragStateChangeListener {
        fun onDragStateChanged(state: Int)
    }

    fun setDragStateChangeListener(dragStateChangeListener: DragStateChangeListener) {
        this.dragStateChangeListener = dragStateChangeListener
    }

    /**
     * Returns STATE_IDLE before the first layout; the companion constants match ViewDragHelper's
     * state values.
     */
    fun getDragState(): Int {
        return viewDragHelper?.viewDragState ?: STATE_IDLE
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, ViewDragHelperCallback())
        }
        parent.onLayoutChild(child, layoutDirection)
        return true
    }

    /**
     * Also claims a DOWN outside the sheet's bounds, so touches beside the sheet go to
     * onTouchEvent instead of the views underneath.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        val shouldIntercept = viewDragHelper!!.shouldInterceptTouchEvent(ev)
        val canTouchOutside = if (action == MotionEvent.ACTION_DOWN) {
            !parent.isPointInChildBounds(child, ev.x.toInt(),  ev.y.toInt())
        } else {
            false
        }
        return shouldIntercept || canTouchOutside
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        return viewDragHelper?.let {
            it.processTouchEvent(ev)
            true
        } ?: false
    }

    private inner class ViewDragHelperCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = true

        /**
         * Lower bound only: with a 1080 px root and a 720 px sheet, a left below 360 becomes 360,
         * while larger values pass so the sheet can slide off to the right.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val parent = child.rootView
            val maxLeft = parent.width - child.width
            return maxLeft.coerceAtLeast(left)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return child.top
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return child.width
        }

        override fun onViewDragStateChanged(state: Int) {
            if (dragStateChangeListener != null) {
                dragStateChangeListener!!.onDragStateChanged(state)
            }
        }

        /**
         * A sheet as wide as the root has no open position to return to, so capturing it counts as
         * a dismiss at once.
         */
        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            val parent = capturedChild.rootView
            if (parent.width == capturedChild.width) {
                dismissListener?.onDismiss()
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val parent = releasedChild.rootView

            val parentWidth = parent.width
            val childWidth = releasedChild.width
            // A zero or leftward velocity targets the open position; a rightward one targets the
            // root width, fully off screen.
            val left = if (xvel <= 0.0f) parentWidth - childWidth else parentWidth
            if (viewDragHelper!!.settleCapturedViewAt(left, releasedChild.top)) {
                ViewCompat.postOnAnimation(releasedChild, SettleRunnable(releasedChild, xvel))
            } else if (dismissListener != null && xvel > 0f) {
                dismissListener?.onDismiss()
            }
        }
    }

    /**
     * Re-posts itself each animation frame until settling finishes, then dismisses only if the
     * release velocity was rightward.
     */
    private inner class SettleRunnable(private val view: View, private val xvel: Float) : Runnable {
        override fun run() {
            if (viewDragHelper != null && viewDragHelper!!.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this)
            } else {
                if (xvel > 0) {
                    dismissListener?.onDismiss()
                }
            }
        }
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_DRAGGING = 1
        const val STATE_SETTLING = 2
    }
}
