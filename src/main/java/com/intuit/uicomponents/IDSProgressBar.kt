/*
 * Renders a themed horizontal progress bar that first grows from a chosen origin, then draws the
 * fill in proportion to progress, and shifts the fill color once progress reaches 100.
 * Construction hides the view and prepares a mutated layered drawable. Attaching to a window posts
 * the start sequence, which either runs the expand animator or jumps straight to the filled state.
 * Two flags divide the phases: startAnimationEnded lets setProgress redraw the fill, and
 * endAnimationStarted stops fill redraws once the completion transition begins. The drawable is a
 * LayerDrawable whose layer 0 is the track and layer 1 the fill, both given pill-shaped corners.
 */
package com.intuit.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.intuit.uicomponents.interfaces.IDSProgressInterface

import kotlin.math.roundToInt

/**
 * Horizontal progress bar with an expanding start animation and a color transition on completion.
 */
open class IDSProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal), IDSProgressInterface {

    //region Properties
    var defStyleAttr = defStyleAttr

    /**
     * Where the inside expanding animation should originate. left, center, right.
     */
    var origin = Origin.center

    /**
     * Used for animating behavior.
     */
    private var animate: Boolean = true

    //endregion

    // region Dynamic colors

    /**
     * Default track color.
     */
    private val trackDefaultColor = IDSBaseDesignData.getThemedColor(
        context,
        R.attr.ids_progress_bar_track_default_background_color
    )

    /**
     * Default fill color.
     */
    private val fillDefaultColor = IDSBaseDesignData.getThemedColor(
        context,
        R.attr.ids_progress_bar_fill_default_background_color
    )

    /**
     * Completed fill color.
     */
    private val fillCompleteColor = IDSBaseDesignData.getThemedColor(
        context,
        R.attr.ids_progress_bar_fill_complete_background_color
    )

    // endregion

    // region Dynamic dimensions and durations

    private var startDelayDurationSecs = 0.1f
    /**
     * Durations are in seconds and become milliseconds where animators are built;
     * setDurationsNormal replaces these defaults with themed values during commonInit.
     */
    private var expandDurationSecs = 1f
    private var endDurationSecs = 1f

    // endregion

    /**
     * Where the inside expanding animation should originate.
     *
     */
    enum class Origin {
        /**
         * Ordinals matter: initOriginAttribute indexes values() with the stored XML integer, so 0,
         * also the default when the attribute is absent, selects center.
         */
        center, left, right
    }

    /**
     * In a layout editor only a static preview drawable is set; colors, origin and alpha are
     * skipped, and onMeasure returns early to match.
     */
    init {
        if (!isInEditMode) {
            commonInit()
            initOriginAttribute(attrs)
        }
        else {
            progressDrawable =
                ContextCompat.getDrawable(context, R.drawable.ids_progressbar_preview)
        }
    }

    // region Public

    override var loadingProgress: Int
        get() = progress
        set(percent) {
            // Assignment always animates, so it restarts the whole start sequence.
            loadingProgress(percent, true)
        }

    override fun loadingProgress(progress: Int, animate: Boolean) {
        // Durations are recomputed only when the mode changes; turning animation off zeros the
        // delay, expand and end durations rather than bypassing the animators.
        if (this.animate != animate) {
            setDurations(animate)
            this.animate = animate
        }

        // Goes through the setProgress override, so if the start animation has already ended the
        // fill is redrawn here, before startWithAnimations resets the flags.
        this.progress = progress

        // Each call resets both phase flags and replays the expand animation from zero width, even
        // if the bar was already shown.
        startWithAnimations()
    }

    /**
     * Given a progress value (0-100), updates the UI of the progress bar to reflect the desired progress state determined by the progress value.
     * @param progress Int Value between 0 and 100 of the progress bar view. Triggers the end animation when a value of 100 is reached.
     */
    override fun setProgress(@IntRange(from = 0, to = 100) progress: Int) {
        super.setProgress(progress)

        // Before the expand animation ends only the stored value changes; the expand listener
        // applies the current progress when it finishes, so values set meanwhile are kept.
        if (startAnimationEnded) {
            updateProgress(progress)
        }
    }

    // endregion

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Runs on every attach, so reattaching replays the start sequence.
        startAfterViewAppears()
    }

    // region Initialization

    private val fixedHeight: Int
        get() = IDSBaseDesignData.getThemedDimension(
            context,
            R.attr.ids_progress_bar_track_default_height
        )

    /**
     * Handler() uses the calling thread's looper, the UI thread when reached from
     * onAttachedToWindow.
     */
    private fun startAfterViewAppears() {
        // need to allow view to appear before starting animation
        Handler().post { startBasedOnAnimation() }
    }

    private fun startBasedOnAnimation() {
        if (animate) {
            startWithAnimations()
        } else {
            startWithNoAnimations()
        }
    }

    private fun startWithAnimations() {
        endAnimationStarted = false
        startAnimationEnded = false

        // Example: the normal 0.1 s delay becomes 100 ms; zeroed durations give a 0 ms post that
        // still waits for the next main-loop turn.
        val delay = (startDelayDurationSecs * 1000).toLong()
        // measuredWidth is read when the delayed runnable fires, not when it is posted.
        Handler(Looper.getMainLooper()).postDelayed({ expandHorizontalViewAnimation().start() }, delay)
    }

    private fun startWithNoAnimations() {
        // At 100 no fill bounds are set; only the completion color is applied with a 0 ms
        // transition, and startAnimationEnded stays false.
        if (progress < 100)
            startWithoutInitialAnimations()
        else {
            alpha = 1.0f
            endColorTransitionAnimator(0).start()
            endAnimationStarted = true
        }
    }

    private fun startWithoutInitialAnimations() {
        alpha = 1.0f

        // Set before updateProgress so its guard lets the fill bounds and default fill color
        // through.
        startAnimationEnded = true

        updateProgress(progress)

        Handler().post {
            // refresh once the view has been laid out
            updateProgress(progress)
        }
    }

    private fun setDurations(animate: Boolean) {
        if (animate)
            setDurationsNormal()
        else
            setDurationsZero()
    }

    private fun setDurationsNormal() {
        startDelayDurationSecs = 0.1f
        expandDurationSecs = IDSBaseDesignData.getThemedFloat(
            context,
            R.attr.ids_progress_bar_track_default_expand_duration)
        endDurationSecs = IDSBaseDesignData.getThemedFloat(
            context,
            R.attr.ids_progress_bar_fill_complete_transition_duration
        )
    }

    private fun setDurationsZero() {
        startDelayDurationSecs = 0f
        expandDurationSecs = 0f
        endDurationSecs = 0f
    }

    // endregion

    // region Inner Expand Animation

    @VisibleForTesting
    var startAnimationEnded = false

    /**
     * Set when the 100% color transition starts; while true, updateProgress stops resetting the
     * fill to the default color, so the completion color stays. startWithAnimations clears both
     * flags.
     */
    @VisibleForTesting
    var endAnimationStarted = false

    /**
     * Must run before any drawable access; mutate gives this view its own drawable state for the
     * bounds and tints set later, and alpha 0 keeps the view hidden until a start path sets it to
     * 1.
     */
    fun commonInit() {
        setDurationsNormal()

        alpha = 0f

        progressDrawable = ContextCompat.getDrawable(context, R.drawable.ids_progressbar_horizontal)!!.mutate()

        updateProgressColors()
    }

    fun expandHorizontalViewAnimation(): ValueAnimator {
        setLeftAndRightRadii()

        // Under a wrap_content width onMeasure resolves this to 0, so the animator runs from 0 to
        // 0.
        val parentWidth = measuredWidth

        return getExpandAnimatorForWidth(parentWidth)
    }

    private fun getExpandAnimatorForWidth(parentWidth: Int): ValueAnimator {
        // Origin and paddings are captured once per animation; changing origin mid-animation
        // affects only the next start.
        val setup = Setup(parentWidth).invoke()

        val expandAnimator = getExpandAnimatorForWidth(parentWidth, setup)

        expandAnimator.addListener(setExpandListener())

        return expandAnimator
    }

    private fun setExpandListener(): AnimatorListenerAdapter {
        val listener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The view stays at alpha 0 from commonInit until here, through the start delay.
                alpha = 1f
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // Must flip before updateProgress, whose guard requires it to redraw the fill.
                startAnimationEnded = true

                // need to update progress at the end of the initial inner animation
                updateProgress(progress = progress)
            }
        }
        return listener
    }

    private fun getExpandAnimatorForWidth(
        parentWidth: Int,
        setup: Setup
    ): ValueAnimator {
        val expandValueAnimator = ValueAnimator.ofInt(0, parentWidth)
        val animationDuration = expandDurationSecs * 1000

        expandValueAnimator.duration = animationDuration.toLong()

        expandValueAnimator.addUpdateListener(expandUpdateListener(setup))
        return expandValueAnimator
    }

    private fun expandUpdateListener(setup: Setup): ValueAnimator.AnimatorUpdateListener {
        return object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // These bounds apply to the whole layered drawable, so track and fill grow
                // together.
                updateAnimation(animation)
                requestLayout()
            }

            private fun updateAnimation(animation: ValueAnimator) {
                val boundingRect = getBoundingRect(animation)
                progressDrawable.bounds = boundingRect
            }

            private fun getBoundingRect(animation: ValueAnimator): Rect {
                val boundingRect = Rect()
                val animatedWidth = animation.animatedValue as Int

                // Example with left origin and paddingLeft 16: start 16, scales 0 and 1, so
                // animated width 100 gives bounds 16 to 116.
                boundingRect.set(
                    (setup.start + setup.leftScale * animatedWidth).roundToInt(),
                    0, (setup.start + setup.rightScale * animatedWidth).roundToInt(),
                    fixedHeight
                )
                return boundingRect
            }
        }
    }

    private fun setLeftAndRightRadii() {
        val progressLayerDrawable = progressDrawable as LayerDrawable
        val progressView = progressLayerDrawable.getDrawable(0) as GradientDrawable
        // Example: a themed height of 8 px gives radius 4; integer division makes 9 px give 4 as
        // well.
        val cornerRadius = (fixedHeight / 2).toFloat()
        progressView.cornerRadius = cornerRadius
    }

    // endregion

    // region End Color Transition Animation

    fun endColorTransitionAnimator(duration: Int): ValueAnimator {
        // The argument is used as the duration in milliseconds; with 0 the end color is applied at
        // once.
        return endColorAnimator(duration, fillDefaultColor, fillCompleteColor)
    }

    private fun endColorAnimator(
        endDelayMillis: Int,
        fillColor: Int,
        endColor: Int
    ): ValueAnimator {
        val animator = ValueAnimator()
        animator.setIntValues(fillColor, endColor)
        // Colors are packed ARGB ints, so ArgbEvaluator interpolates each channel instead of the
        // raw integer.
        animator.setEvaluator(ArgbEvaluator())
        animator.duration = endDelayMillis.toLong()
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                setProgressDrawable(animator.animatedValue as Int)
            }
        })
        return animator
    }

    // endregion

    // region Origin XML Attributes

    private fun initOriginAttribute(attributeSet: AttributeSet?) {
        val typedArray = context.theme
            .obtainStyledAttributes(attributeSet, R.styleable.IDSLoadingGraphics, 0, 0)

        val origin = typedArray.getInt(R.styleable.IDSLoadingGraphics_origin, 0)
        // A stored integer outside 0..2 makes this indexing throw.
        this.origin = Origin.values()[origin]

        // Values must be read before recycling the TypedArray.
        typedArray.recycle()
    }

    // endregion

    // region Update UI

    private fun updateProgressColors() {
        // Before the expand animation ends the fill takes the track color.
        val fillColor = if (startAnimationEnded) fillDefaultColor else trackDefaultColor

        setProgressDrawable(fillColor)
        setTrackColor()
    }

    private fun setProgressDrawable(@ColorInt color: Int) {
        val progressLayerDrawable = progressDrawable as LayerDrawable
        val progressView = progressLayerDrawable.getDrawable(1) as GradientDrawable
        val cornerRadius = (fixedHeight / 2).toFloat()
        progressView.cornerRadius = cornerRadius
        setProgressDrawableColor(color, progressView)
    }

    private fun setTrackColor() {
        val progressLayerDrawable = progressDrawable as LayerDrawable
        val backgroundView = progressLayerDrawable.getDrawable(0)
        DrawableCompat.setTintList(
            DrawableCompat.wrap(backgroundView),
            ColorStateList.valueOf(trackDefaultColor)
        )
    }

    private fun setProgressDrawableColor(@ColorInt color: Int, progressView: GradientDrawable) {
        // Below API 23 the color is an SRC_IN filter on the fill layer; from 23 on the view's
        // progressTintList tints the progress drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            progressView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            progressTintList = ColorStateList.valueOf(color)
        }
    }

    private fun updateProgress(@IntRange(from = 0, to = 100) progress: Int) {
        // Fill colors and bounds change only between the end of the expand animation and the start
        // of the completion transition; the 100% check below runs regardless.
        if (!endAnimationStarted && startAnimationEnded) {
            updateProgressColors()
            updateDrawables(progress)
        }

        startEndAnimationIf100Percent(progress)
    }

    private fun updateDrawables(@IntRange(from = 0, to = 100) progress: Int) {
        val progressLayerDrawable = progressDrawable as LayerDrawable
        val progressView = progressLayerDrawable.getDrawable(1) as GradientDrawable
        val cornerRadius = (fixedHeight / 2).toFloat()
        progressView.cornerRadius = cornerRadius
        setDrawableBounds(progress, progressView)
    }

    private fun setDrawableBounds(
        @IntRange(from = 0, to = 100) progress: Int,
        progressView: GradientDrawable
    ) {
        val left = paddingLeft
        val filledProgressRect = Rect()
        // With measuredWidth 0 before layout this width is zero or negative, which is why
        // startWithoutInitialAnimations posts a second update.
        val progressWidth = measuredWidth - left - paddingRight
        // Integer math, e.g. paddings 16 and 16, measuredWidth 300, progress 50 gives
        // 16 + (268 * 50) / 100 = 150.
        val rightInScreenCoordinates = left + progressWidth * progress / 100

        filledProgressRect.set(left, 0, rightInScreenCoordinates, fixedHeight)
        progressView.bounds = filledProgressRect
    }

    private fun startEndAnimationIf100Percent(@IntRange(from = 0, to = 100) progress: Int) {
        if (progress == 100) {
            // Example: 1 s becomes 1000 ms; zeroed durations give 0 ms.
            val endTransitionDurationMillis = (endDurationSecs * 1000).roundToInt()
            endColorTransitionAnimator(endTransitionDurationMillis).start()
            endAnimationStarted = true
        }
    }

    // endregion

    // region Measurement

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // an editor needs to load the overridden preview drawable instead
        if (isInEditMode) {
            return
        }

        // An exact width spec keeps its size while wrap_content or unspecified gives 0; height is
        // the themed track height unless an exact spec sets it or an at-most spec caps it.
        val width = View.resolveSize(0, widthMeasureSpec)
        val height = View.resolveSize(fixedHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    // endregion

    // region Nested Classes

    private inner class Setup(private val parentWidth: Int) {
        /**
         * Left and right edges are start plus each scale times the animated width; rightScale
         * minus leftScale is 1 for every origin, so the bounds are always exactly the animated
         * width wide.
         */
        var leftScale: Float = 0.toFloat()
            private set
        var rightScale: Float = 0.toFloat()
            private set
        var start: Int = 0
            private set

        operator fun invoke(): Setup {
            val origin = this@IDSProgressBar.origin
            // values()[left.ordinal] is Origin.left itself; any origin other than left or right
            // falls to center.
            if (origin == Origin.values()[Origin.left.ordinal]) {
                setupLeft()
            }
            else if (origin == Origin.values()[Origin.right.ordinal]) {
                setupRight()
            }
            else {
                setupCenter()
            }
            return this
        }

        private fun setupLeft() {
            start = paddingLeft
            leftScale = 0f
            rightScale = 1f
        }

        private fun setupRight() {
            // Example: width 300 and paddingRight 10 give start 290; scales -1 and 0 grow the bar
            // leftward, reaching -10 at full width.
            start = parentWidth - paddingRight
            leftScale = -1f
            rightScale = 0f
        }

        private fun setupCenter() {
            // E.g. parentWidth 300 with paddings 10 and 10 gives start 150; the bounds then grow
            // from 150 - w/2 to 150 + w/2 as w goes 0..300.
            start = (parentWidth + paddingLeft - paddingRight) / 2
            leftScale = -0.5f
            rightScale = 0.5f
        }
    }
    // endregion
}
