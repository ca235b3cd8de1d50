/*
 * Shows a count as a text badge on a themed rounded background, and shrinks to an empty fixed-size
 * square when the count is 0. Construction reads size and color from XML, then sets size, text,
 * padding, typography and background in that order; the layout editor gets a fixed preview
 * instead. Setting number recomputes the text, rebuilds the background and schedules a resize on
 * the next layout pass. Setting maximumNumber only rewrites the text, and numericBadgeSize only
 * changes the padding. Theme values are read through IDSBaseDesignData each time one is needed.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat

open class IDSNumericBadge : AppCompatTextView {

    /**
     * Chooses between the default and the large theme paddings; each assignment reapplies the
     * padding at once.
     */
    var numericBadgeSize: NumericBadgeSize = NumericBadgeSize.STANDARD
        set(value) {
            field = value
            initPadding()
        }

    /**
     * A value of 0 means no override, so backgroundColorList falls back to the theme color for the
     * empty or filled state.
     */
    var containerBackgroundColor: Int = 0
        set(value) {
            field = value
            updateContainerBackgroundColor()
        }


    /**
     * <h1>Number to display</h1>
     * Number to display
     */
    var number: Int = 0
        get() = field
        set(value) {
            // Negative values are dropped, but the refresh below still runs, so the view is
            // rebuilt from the previous number.
            if (value >= 0) {
                field = value
            }
            initNumberText()
            // The background is rebuilt rather than recolored, because both its fill color and its
            // corner radius depend on whether number is 0.
            initBackgroundDrawable()
            // Each assignment registers a fresh one-shot listener, so the size follows the number
            // current at the next layout.
            initViewSize()
            requestLayout()
        }

    var maximumNumber: Int = 99
        set(value) {
            // Negative values are ignored, and a change only rewrites the text: for example,
            // number 150 shows "99+" under a cap of 99 and "150" after the cap is raised to 200.
            if (value >= 0) {
                field = value
            }
            initNumberText()
        }

    // ------------------------------------------------------
    // region Constructors
    // ------------------------------------------------------

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // isInEditMode is true in the layout editor preview, which gets the fixed rendering
        // instead of theme and XML attributes.
        if (!isInEditMode) {
            initializeRuntime(attrs)
        } else {
            initializeLayoutEditing()
        }
    }

    // endregion

    // ------------------------------------------------------
    // region Methods
    // ------------------------------------------------------

    // Return a drawable rendering of this IDSNumericBadge.
    fun getDrawable(offsetX: Int = 0, offsetY: Int = 0): Drawable {
        return Utility.getBoundedDrawableFromView(
            this,
            offsetX,
            offsetY
        )
    }


    private fun updateContainerBackgroundColor() {
        // Recolors the existing drawable in place; with no background yet, only the field changes
        // and initBackgroundDrawable picks it up later.
        if (this.background != null) {
            (background as GradientDrawable)
                .setColor(ColorStateList.valueOf(containerBackgroundColor))
        }
    }

    private fun initNumberTextView() {
        initViewSize()
        initNumberText()
        initPadding()
    }

    private fun initViewSize() {
        // The listener removes itself, so the size is set once, on the next layout, when layoutParams
        // are available. number 0 gives a fixed square of the empty height.
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (number == 0) {
                    layoutParams.height = IDSBaseDesignData.getThemedDimension(context,
                            R.attr.ids_badge_numeric_container_empty_height)
                    layoutParams.width = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_badge_numeric_container_empty_height)
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                requestLayout()
            }
        })
    }

    private fun initNumberText() {
        // With maximumNumber 99, 5 shows "5", 150 shows "99+" and 0 shows empty text because 0
        // lies outside 1..99; with maximumNumber 0 the range is empty, so every positive number
        // shows "0+".
        val rangeOfNumbersAllowed = 1..maximumNumber
        val numberText = if (number in rangeOfNumbersAllowed)
            number.toString()
        else
            if (number > maximumNumber) {
                "$maximumNumber+"
            } else ""
        text = numberText
    }

    private fun initPadding() {
        // Only LARGE uses the large-badge attributes; STANDARD uses the shared badge container
        // paddings.
        val isLarge = numericBadgeSize == NumericBadgeSize.LARGE
        val defaultPaddingVertical = if (isLarge) {
            IDSBaseDesignData.getThemedDimension(
                this.context,
                R.attr.ids_badge_numeric_large_container_default_padding_vertical
            )
        } else  {
            IDSBaseDesignData.getThemedDimension(this.context, R.attr.ids_badge_container_default_padding_vertical)
        }
        val defaultPaddingHorizontal = if (isLarge) {
            IDSBaseDesignData.getThemedDimension(
                this.context,
                    R.attr.ids_badge_numeric_large_container_default_padding_horizontal
            )
        } else
        {
            IDSBaseDesignData.getThemedDimension(
                this.context,
                R.attr.ids_badge_container_default_padding_horizontal
            )
        }
        // The same horizontal value goes on left and right and the same vertical value on top and
        // bottom.
        setPadding(
            defaultPaddingHorizontal,
            defaultPaddingVertical,
            defaultPaddingHorizontal,
            defaultPaddingVertical
        )
    }

    private fun initNumberTextTypography() {
        IDSBaseDesignData.setTypography(this,
                R.attr.ids_badge_label_default_color,
                R.attr.ids_badge_label_default_font_family,
                0,
                R.attr.ids_badge_label_default_font_size,
                R.attr.ids_badge_label_default_font_weight,
                R.attr.ids_badge_label_default_line_height
        )
        // Font padding comes from a theme boolean rather than the TextView default.
        this.includeFontPadding = IDSBaseDesignData.getThemedBoolean(
                this.context,
                R.attr.ids_includeFontPadding
        )
    }

    private fun initBackgroundDrawable() {
        // A new drawable is built on each call, so the current number and color replace any
        // earlier fill and radius.
        val drawable = GradientDrawable()
        drawable.color = backgroundColorList
        drawable.cornerRadius = backgroundRadius.toFloat()

        ViewCompat.setBackground(this, drawable)
    }


    private val backgroundColorList: ColorStateList
        get() {
            var color: Int? = containerBackgroundColor
            // A containerBackgroundColor of 0 counts as unset, and the theme decides the color:
            // the empty color for number 0, the default color otherwise.
            if (color == 0) {
                color = if (number == 0) {
                    IDSBaseDesignData.getThemedColor(
                        this.context,
                        R.attr.ids_badge_numeric_container_empty_background_color
                    )
                } else {
                    IDSBaseDesignData.getThemedColor(this.context,
                            R.attr.ids_badge_numeric_container_default_background_color)
                }
            }
            return ColorStateList.valueOf(color!!)
        }


    private val backgroundRadius: Int
        get() {
            val backgroundRadius: Int
            // For number 0 the radius equals the empty side length; GradientDrawable limits the
            // corner radius to half the shorter side, so the square set by initViewSize is drawn
            // as a circle.
            backgroundRadius = if (number == 0) {
                IDSBaseDesignData.getThemedDimension(
                    context,
                    R.attr.ids_badge_numeric_container_empty_height
                )
            } else {
                IDSBaseDesignData.getThemedDimension(
                    context,
                    R.attr.ids_badge_numeric_container_default_border_radius
                )
            }
            return backgroundRadius
        }

    private fun initXmlAttributes(attrs: AttributeSet?) {
        // Default style attribute and resource are both 0, so attributes missing from the XML tag
        // fall back to the defaults passed to the getters below.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.IDSNumericBadge, 0, 0)
        initNumericBadgeSizeXmlAttribute(typedArray)
        initContainerBackgroundColorXmlAttribute(typedArray)
        // The TypedArray is recycled after both reads and must not be used past this point.
        typedArray.recycle()
    }

    private fun initContainerBackgroundColorXmlAttribute(typedArray: TypedArray) {
        // The default of 0 keeps the theme-driven color from backgroundColorList.
        containerBackgroundColor = typedArray.getColor(R.styleable.IDSNumericBadge_containerBackgroundColor,
            0)
    }

    private fun initNumericBadgeSizeXmlAttribute(typedArray: TypedArray) {
        val numericBadgeSizeValue = typedArray.getInt(R.styleable.IDSNumericBadge_numericBadgeSize, 0)
        // The XML integer is used as an enum ordinal, 0 for STANDARD and 1 for LARGE; assigning it
        // through the setter also applies the padding.
        numericBadgeSize = NumericBadgeSize.values()[numericBadgeSizeValue]
    }

    private fun initializeRuntime(attrs: AttributeSet?) {
        // XML attributes come first so size and color are known before padding and background are
        // computed, and the background is built last so it uses the XML color.
        initXmlAttributes(attrs)
        initNumberTextView()
        initNumberTextTypography()
        initBackgroundDrawable()
    }

    private fun initializeLayoutEditing() {
        // Sample text, colors, padding, width and radius are all fixed here; no theme or XML
        // attribute is read in the editor.
        text = "99"
        setTextColor(Color.WHITE)
        setPadding(
                10,
                0,
                10,
                0
        )
        minWidth = 60
        val drawable = GradientDrawable()
        drawable.color = ColorStateList.valueOf(Color.parseColor("#D52B1E"))
        drawable.cornerRadius = 50f
        ViewCompat.setBackground(this, drawable)
    }
    // endregion

    // Sizes of IDSNumericBadges
    enum class NumericBadgeSize {
        /**
         * Declaration order matters, because these ordinals are the integer values read from the
         * numericBadgeSize XML attribute.
         */
        STANDARD, LARGE
    }
}
