/*
 * A clickable card with a title, a message and an optional dismiss icon, set up from XML
 * attributes or by setters. The init block inflates the layout, binds the three child views, and
 * applies attributes only when an AttributeSet is given. It then sends a click on the whole card
 * to onActionButtonClicked and a click on the dismiss icon to onCancelButtonClicked. The card type
 * only chooses a gradient background.
 */
package com.intuit.coreui.uicomponents

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.coreui.R

class InfoCardModule @JvmOverloads constructor(
    val ctx: Context,
    val attrs: AttributeSet? = null,
    val defStyleAttr: Int = 0
) : ConstraintLayout(ctx, attrs, defStyleAttr) {

    private lateinit var tvCardTitle: TextView
    private lateinit var tvCardMessage: TextView
    private lateinit var cardImgDismiss: ImageView
    /**
     * Read at click time rather than when the handlers are installed, so a listener set later
     * still gets clicks; clicks made before one is set are dropped.
     */
    private var infoCardListener: InfoCardListener? = null
    private var infoCardType : InfoCardType? = null

    init {
        inflate(context, R.layout.info_card_layout, this)

        tvCardTitle = findViewById(R.id.tvCardTitle)
        tvCardMessage = findViewById(R.id.tvCardMessage)
        cardImgDismiss = findViewById(R.id.cardImgDismiss)

        // A card built in code without attributes keeps the layout's text and dismiss visibility
        // and gets no gradient until the setters run.
        attrs?.let {
            val ta = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.InfoCardModule,
                0, 0
            )

            // A missing attribute defaults to SINCE_LOGIN's ordinal 0, and any value outside 0 to
            // 2, such as 5, also falls back to SINCE_LOGIN; the literals must match the enum
            // order.
            infoCardType = when(ta.getInteger(R.styleable.InfoCardModule_infoCardType, InfoCardType.SINCE_LOGIN.ordinal)) {
                0 -> {
                    InfoCardType.SINCE_LOGIN
                }
                1 -> {
                    InfoCardType.DONT_MISS
                }
                2 -> {
                    InfoCardType.HEADS_UP
                }
                else -> InfoCardType.SINCE_LOGIN
            }
            // The when above never yields null, so this always runs.
            infoCardType?.let {
                setInfoCardType(infoCardType!!)
            }

            // TypedArray.getText gives null for an absent attribute, which leaves the text view
            // empty.
            tvCardTitle.text = ta.getText(R.styleable.InfoCardModule_infoCardTitleText)

            tvCardMessage.text = ta.getText(R.styleable.InfoCardModule_infoCardMessageText)

            val isDismissible = ta.getBoolean(R.styleable.InfoCardModule_infoCardIsDismissible, false)
            // Every value is read before recycling, since the TypedArray must not be used
            // afterwards.
            ta.recycle()
            setDismissible(isDismissible)
        }

        InstrumentationCallbacks.setOnClickListenerCalled(this, OnClickListener { infoCardListener?.onActionButtonClicked() })
        InstrumentationCallbacks.setOnClickListenerCalled(cardImgDismiss, OnClickListener { infoCardListener?.onCancelButtonClicked() })

        // Loads the scale_down_animation state list animator, so the card animates on view state
        // changes such as a press.
        stateListAnimator = AnimatorInflater.loadStateListAnimator(ctx, R.animator.scale_down_animation)
    }

    fun setTitleText(text : String) {
        tvCardTitle.text = text
    }

    fun setMessageText(text : String) {
        tvCardMessage.text = text
    }

    fun setDismissible(dismissible : Boolean) {
        if (dismissible) {
            cardImgDismiss.visibility = View.VISIBLE
        } else {
            cardImgDismiss.visibility = View.GONE
        }
    }

    fun setInfoCardListener(listener : InfoCardListener) {
        infoCardListener = listener
    }

    /**
     * Each type maps to exactly one drawable, and setBackgroundResource replaces any background
     * given in XML.
     */
    fun setInfoCardType(type: InfoCardType) {
        infoCardType = type
        when(type) {
            InfoCardType.SINCE_LOGIN -> setBackgroundResource(R.drawable.card_gradient_teal_purple)
            InfoCardType.DONT_MISS -> setBackgroundResource(R.drawable.card_gradient_blue_teal)
            InfoCardType.HEADS_UP -> setBackgroundResource(R.drawable.card_gradient_pink_orange_vertical)
        }
    }

    interface InfoCardListener {
        fun onCancelButtonClicked()
        fun onActionButtonClicked()
    }

    enum class InfoCardType {
        SINCE_LOGIN, DONT_MISS, HEADS_UP
    }
}
