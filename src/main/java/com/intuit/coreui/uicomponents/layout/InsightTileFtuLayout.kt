/*
 * Builds a tile view that inflates a fixed layout holding a title, a hero image, a call-to-action
 * view and a dismiss icon, then fills them from XML attributes or through the secondary
 * constructors. The init block runs on every construction path before any constructor body, so
 * values passed to the secondary constructors overwrite what it set. Taps on the tile, the action
 * frame and the dismiss icon are forwarded to one optional listener. That listener can be set at
 * any time, because each handler reads it again on every click.
 */
package com.intuit.coreui.uicomponents.layout

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.intuit.coreui.R

class InsightTileFtuLayout @JvmOverloads constructor(
        ctx: Context,
        val attrs: AttributeSet? = null,
        val defStyleAttr: Int = 0
) : ConstraintLayout(ctx, attrs, defStyleAttr) {

    private var insightTileListener: InsightTileListener? = null

    /**
     * Inflation must come before every findViewById call below. With no attrs, only the listeners
     * are wired and the child views keep the layout's own defaults.
     */
    init {
        View.inflate(context, R.layout.insight_tile_ftu, this)
        attrs?.let {
            val params: TypedArray = context.theme
                    .obtainStyledAttributes(it, R.styleable.InsightTileFtuLayout, 0, 0)

            val title = findViewById<TextView>(R.id.tvInsightTileFtuTitle)
            title.text = params.getText(R.styleable.InsightTileFtuLayout_insightTileFtuTitleText)

            val message = findViewById<ImageTextView>(R.id.btnInsightTileAction)
            message.text = params.getText(R.styleable.InsightTileFtuLayout_insightTileCtaMessage)

            val image = findViewById<ImageView>(R.id.ivInsightTileFtuHero)
            // When the icon attribute is absent, the hero falls back to ic_ftu_accounts.
            image.setImageResource(
                    params.getResourceId(R.styleable.InsightTileFtuLayout_insightTileFtuIcon,
                            R.drawable.ic_ftu_accounts)
            )

            // The dismiss icon stays hidden unless the attribute is explicitly true.
            setDismissible(params.getBoolean(R.styleable.InsightTileFtuLayout_insightTileIsDismissible, false))
            // Recycle only after all reads, since the TypedArray must not be used once recycled.
            params.recycle()
        }
        setUpListeners()
    }

    private fun setUpListeners() {
        // Clicks on the tile itself and on the action frame both map to onInsightTileClicked. With
        // no listener set, clicks are silently ignored.
        setOnClickListener {
            insightTileListener?.onInsightTileClicked()
        }
        findViewById<FrameLayout>(R.id.flTileAction).setOnClickListener {
            insightTileListener?.onInsightTileClicked()
        }
        findViewById<ImageView>(R.id.ivDismiss).setOnClickListener {
            insightTileListener?.onCancelButtonClicked()
        }
    }

    fun setImage(image: Drawable) {
        findViewById<ImageView>(R.id.ivInsightTileFtuHero).setImageDrawable(image)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvInsightTileFtuTitle).text = title
    }

    fun setMessage(message: String) {
        findViewById<ImageTextView>(R.id.btnInsightTileAction).text = message
    }

    /**
     * GONE rather than INVISIBLE, so a hidden dismiss icon takes no layout space.
     */
    fun setDismissible(dismissible: Boolean) {
        if (dismissible) {
            findViewById<ImageView>(R.id.ivDismiss).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivDismiss).visibility = View.GONE
        }
    }

    fun setCTAImageResId(@DrawableRes imageResId: Int) {
        findViewById<ImageTextView>(R.id.btnInsightTileAction).setImage(imageResId)
    }

    fun setInsightTileListener(listener: InsightTileListener) {
        insightTileListener = listener
    }

    interface InsightTileListener {
        fun onInsightTileClicked()
        fun onCancelButtonClicked()
    }

    /**
     * Delegates to the primary constructor with null attrs, so only the listeners are set before
     * these values are applied. A null image keeps the layout's own drawable.
     */
    constructor(context: Context,image: Drawable?, title: String, message: String): this(context){
        if (image != null) {
            this.setImage(image)
        }
        this.setTitle(title)
        this.setMessage(message)
    }

    constructor(context: Context,@DrawableRes image: Int, @StringRes title: Int, @StringRes message: Int)
            : this(context){
        // getDrawable may return null, in which case the hero image is left as inflated.
        val imageDrawable = context.getDrawable(image)

        if (imageDrawable != null) {
            this.setImage(imageDrawable)
        }

        val titleString = context.getString(title)

        this.setTitle(titleString)

        val messageString = context.getString(message)

        this.setMessage(messageString)
    }


}
