/*
 * Animates the container's height between zero and its measured height, driven by the scroll
 * direction of attached RecyclerViews and by the app bar returning to its top. The two animator
 * sets are built lazily in the scroll listener on the first scroll while visible, and that scroll
 * also captures measuredHeight once. Until then viewHeight stays -1 and scroll-driven changes are
 * skipped. currentState and previousEventTimeStamp are shared by all paths: a scroll only animates
 * when neither set is running and more than 300 ms have passed since the last animation ended.
 * Each frame writes layoutParams.height and requests layout.
 */
package com.intuit.coreui.uicomponents.layout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/**
 * CollapseExpandFilterContainer
 *
 * This is a self contained View, which includes a way to animate the visible state for filters.
 *
 * To add filters use [addView]
 *
 * To collapse/expand the filters container on recyclerview scroll use [enableExpandCollapseBehaviour].
 *
 * You can request for expand or collapse the view using [expand] and [collapse]
 */

class CollapseExpandFilterContainer @JvmOverloads constructor(
    private val ctx: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : ConstraintLayout(ctx, attrs, defStyleAttr) {

    private lateinit var expandAnimationSet: AnimatorSet
    private lateinit var collapseAnimationSet: AnimatorSet
    /**
     * -1 means the height is not captured yet; both animator sets are created in the same step
     * that replaces it, so any other value means they exist.
     */
    private var viewHeight: Int = -1


    /**
     * [previousEventTimeStamp] holds values of previous event trigger time [System.currentTimeMillis()]
     * for providing a delay bw animation calls.
     */
    private var previousEventTimeStamp = System.currentTimeMillis()

    /**
     * [currentState] to track current state
     */
    private var currentState = STATE.EXPANDED


    /**
     * One listener instance is shared by all given RecyclerViews, so their scrolls feed the same
     * state and timing gate.
     */
    fun enableExpandCollapseBehaviour(appBarLayout: AppBarLayout, vararg recyclerViews: RecyclerView) {
        val rvScrollListener = ScrollListener()

        recyclerViews.forEach { recyclerView ->
            recyclerView.addOnScrollListener(rvScrollListener)
        }

        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // An offset of 0 means the app bar is fully expanded, and the filters reopen
                // without waiting on the scroll timing gate.
                if (verticalOffset == 0 && currentState == STATE.COLLAPSED)
                    animateExpand()
            }
        })
    }

    fun expand() {
        if (currentState != STATE.EXPANDED)
            animateExpand()
    }

    fun collapse() {
        // Before the first scroll captures the height there is no collapse set to start, so the
        // call does nothing.
        if (currentState != STATE.COLLAPSED && ::collapseAnimationSet.isInitialized)
            animateCollapse()
    }

    private fun animateExpand() {
        // The state is set before starting, so calls or scroll events arriving mid-animation
        // already see the target state.
        currentState = STATE.EXPANDED
        expandAnimationSet.start()
    }

    private fun animateCollapse() {
        currentState = STATE.COLLAPSED
        collapseAnimationSet.start()
    }

    private fun initExpandAnimatorSet(): AnimatorSet {
        // The height grows from 0 to the captured height, for example 0 to 120 px over 300 ms.
        val animator = ValueAnimator.ofInt(0, viewHeight)
            .setDuration(ANIMATION_DURATION)
        animator.addUpdateListener(ExpandCollapseAnimationUpdateListener())
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // This end time lets onScrolled wait more than ANIMATION_DURATION before the next
                // transition.
                previousEventTimeStamp = System.currentTimeMillis()
            }
        })

        return AnimatorSet().apply {
            play(animator)
            interpolator = DecelerateInterpolator()
        }
    }

    private fun initCollapseAnimatorSet(): AnimatorSet {
        // This is the reverse range, for example 120 px down to 0.
        val animator = ValueAnimator.ofInt(viewHeight, 0)
            .setDuration(ANIMATION_DURATION)
        animator.addUpdateListener(ExpandCollapseAnimationUpdateListener())
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                previousEventTimeStamp = System.currentTimeMillis()
            }
        })

        return AnimatorSet().apply {
            play(animator)
            interpolator = DecelerateInterpolator()
        }
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            //viewHeight is not calculated yet. get the container view height from its measured height and
            //then initialize animations
            if (viewHeight == -1 && visibility == View.VISIBLE) {
                viewHeight = measuredHeight
                expandAnimationSet = initExpandAnimatorSet()
                collapseAnimationSet = initCollapseAnimatorSet()
            }

            //Track delay between current and previous call
            val delayTimeInMillis = System.currentTimeMillis() - previousEventTimeStamp

            if (viewHeight != -1 && delayTimeInMillis > ANIMATION_DURATION &&
                (!expandAnimationSet.isRunning && !collapseAnimationSet.isRunning)
            ) {
                // Positive dy (scrolling toward the end of the list) collapses and negative dy
                // expands, each only when the state differs.
                if (dy > 0 && currentState == STATE.EXPANDED) {
                    animateCollapse()
                } else if (dy < 0 && currentState == STATE.COLLAPSED) {
                    animateExpand()
                }
            }
        }
    }

    private inner class ExpandCollapseAnimationUpdateListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // animatedValue is the Int from ValueAnimator.ofInt, and requestLayout makes the new
            // height take effect on each frame.
            layoutParams.height = animation.animatedValue as Int
            requestLayout()
        }
    }

    private enum class STATE { EXPANDED, COLLAPSED }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
