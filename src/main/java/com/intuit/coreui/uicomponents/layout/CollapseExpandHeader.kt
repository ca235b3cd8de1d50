/*
 * A header row with a label and an arrow icon that flips between EXPANDED and COLLAPSED on click
 * and reports each flip to a listener. The two- and three-argument constructors inflate the layout
 * and read the label text and an initial collapsed flag from attributes. The public init(listener,
 * state) must then be called to set the icon, install the click handler and add the pressed
 * background. A click flips headerState, rotates the arrow 180 degrees and notifies the listener.
 * Clickability is turned off while a rotation runs.
 */
package com.intuit.coreui.uicomponents.layout

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.coreui.R

class CollapseExpandHeader : ConstraintLayout {
    /**
     * Assigning this directly does not update the icon; changeHeaderState(newState) does.
     */
    var headerState: HeaderState = HeaderState.EXPANDED

    private var collapseExpandHeaderListener: CollapseExpandHeaderListener? = null
    private lateinit var ivCollapseExpandHeader: ImageView
    private lateinit var tvCollapseExpandHeaderLabel: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        inflate(context, R.layout.collapse_expand_header_view, this)

        ivCollapseExpandHeader = findViewById(R.id.ivCollapseExpandHeader)
        tvCollapseExpandHeaderLabel = findViewById(R.id.tvCollapseExpandHeaderLabel)

        // defStyleAttr and defStyleRes are passed as 0, so the constructor's defStyleAttr plays no
        // part in reading these attributes.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CollapseExpandHeader,
            0, 0
        )
        try {
            if (typedArray.hasValue(R.styleable.CollapseExpandHeader_collapseExpandHeaderText)) {
                // An attribute that is present but resolves to null gives an empty label.
                setCollapseExpandHeaderText(
                    typedArray.getString(R.styleable.CollapseExpandHeader_collapseExpandHeaderText) ?: ""
                )
            }

            // Only a true value changes the state; an absent or false value keeps the EXPANDED
            // default.
            if (typedArray.hasValue(R.styleable.CollapseExpandHeader_collapseExpandHeaderCollapsed)) {
                val isCollapsed = typedArray.getBoolean(R.styleable.CollapseExpandHeader_collapseExpandHeaderCollapsed, false)
                if (isCollapsed == true) {
                    headerState = HeaderState.COLLAPSED
                }
            }
        } finally {
            // The recycle call sits in finally, so the TypedArray is released even if setting the
            // text throws.
            typedArray.recycle()
        }
    }

    /**
     * This overwrites headerState, so the EXPANDED default replaces a collapsed value read from
     * XML unless the caller passes the state explicitly.
     */
    fun init(
        collapseExpandHeaderListener: CollapseExpandHeaderListener,
        headerState: HeaderState = HeaderState.EXPANDED
    ) {
        this.collapseExpandHeaderListener = collapseExpandHeaderListener
        this.headerState = headerState

        initHeader(headerState)
    }

    private fun initHeader(headerState: HeaderState) {
        // The initial icon is set as a drawable with no rotation, and later clicks rotate from
        // that starting point.
        changeHeaderState(headerState, false)

        InstrumentationCallbacks.setOnClickListenerCalled(
            this,
            object : OnClickListener {
                override fun onClick(view: View?) {
                    // The state is flipped before the icon changes and before the listener is
                    // notified, so the listener receives the new state.
                    this@CollapseExpandHeader.headerState = if (this@CollapseExpandHeader.headerState == HeaderState.COLLAPSED) {
                        HeaderState.EXPANDED
                    } else {
                        HeaderState.COLLAPSED
                    }

                    changeHeaderState(this@CollapseExpandHeader.headerState, true)
                    collapseExpandHeaderListener?.onStateChanged(this@CollapseExpandHeader.headerState)
                }
            }
        )

        //HACK - for pressed background state
        val outValue = TypedValue()
        // With resolveRefs true, outValue.resourceId holds the theme's selectable background
        // drawable, which gives the whole header pressed feedback.
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue, true
        )
        background = context.getDrawable(outValue.resourceId)
    }

    private fun changeHeaderState(headerState: HeaderState, animate: Boolean) {
        // Animated paths only rotate relative to the current angle and never swap the drawable.
        // For example, a header set up EXPANDED shows ic_arrow_up at 0°; a collapse takes it to
        // 180° (pointing down), and an expand brings it back to 0°.
        if (headerState == HeaderState.EXPANDED) {
            if (animate) {
                ivCollapseExpandHeader.animate()
                    .rotationBy(-180f).setDuration(200)
                    .setInterpolator(LinearInterpolator())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                            // Clicks are blocked from animation start until end or cancel, so a
                            // rotation cannot be stacked mid-turn.
                            isClickable = false
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            isClickable = true
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            isClickable = true
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            isClickable = false
                        }
                    })
                    .start()
            } else {
                ivCollapseExpandHeader.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_arrow_up
                    )
                )
            }
            // The content description is updated in both the animated and non-animated paths, so
            // accessibility text follows the state.
            ivCollapseExpandHeader.contentDescription = context.getString(R.string.cdArrowUp)
        } else {
            // The collapsed case rotates +180°, mirroring the -180° used for expand.
            if (animate) {
                ivCollapseExpandHeader.animate()
                    .rotationBy(180f).setDuration(200)
                    .setInterpolator(LinearInterpolator())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                            isClickable = false
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            isClickable = true
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            isClickable = true
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            isClickable = false
                        }
                    })
                    .start()
            } else {
                ivCollapseExpandHeader.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_arrow_down
                    )
                )
            }
            ivCollapseExpandHeader.contentDescription = context.getString(R.string.cdArrowDown)
        }
    }

    fun setCollapseExpandHeaderText(headerText: String) {
        tvCollapseExpandHeaderLabel.text = headerText
    }

    fun setCollapseExpandHeaderImageVisibility(visibility: Int) {
        ivCollapseExpandHeader.visibility = visibility
        // GONE also disables clicks, while INVISIBLE leaves the header clickable.
        isClickable = visibility != View.GONE
    }

    fun changeHeaderState(newState: HeaderState) {
        // A call with the current state is ignored so the arrow does not gain an extra 180°. This
        // path always animates and does not notify the listener.
        if (newState != headerState) {
            headerState = newState
            changeHeaderState(newState, true)
        }
    }

    enum class HeaderState { COLLAPSED, EXPANDED }

    /**
     * onStateChanged is called only from the click handler, not from init or
     * changeHeaderState(newState).
     */
    interface CollapseExpandHeaderListener {
        fun onStateChanged(headerState: HeaderState)
    }

}
