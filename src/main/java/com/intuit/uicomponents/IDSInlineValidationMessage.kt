/*
 * A FrameLayout that shows a validation message with a status icon, styled by one of five
 * validation types. Construction inflates a layout and binds the icon, spacer and text views.
 * Outside edit mode it then applies theme typography, icon and text color, and reads the message
 * and type from XML. In edit mode it builds a fixed preview with hard-coded colors instead. A
 * color field of 0 or a null URI means "use the theme or resource default". Each setter re-runs
 * only the styling step it affects and returns this for chaining.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.Space
import androidx.annotation.ColorInt
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import java.io.FileNotFoundException

open class IDSInlineValidationMessage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The lateinit views are assigned by bindComponentViews from the init block, so they are ready
     * before any public method can be called.
     */
    lateinit var iconImageView: IDSIconStatusBadge
    lateinit var iconSpacingRight: Space
    /**
     * The default matches ordinal 0, which is also what an XML layout without validationType
     * resolves to.
     */
    var inlineValidationType = InlineValidationType.error
    lateinit var inlineMessageTextView: AppCompatTextView
    /**
     * This map is declared above the init block on purpose, because init reaches getTextColor
     * through initComponentDesignData. If it were moved below init, it would still be null at that
     * point.
     */
    private val textColorAttrs = mapOf(
        InlineValidationType.error to R.attr.ids_validation_message_negative_color,
        InlineValidationType.warning to R.attr.ids_validation_message_attention_color,
        InlineValidationType.pass to R.attr.ids_validation_message_positive_color,
        InlineValidationType.invalid to R.attr.ids_validation_message_neutral_color,
        InlineValidationType.custom to R.attr.ids_validation_message_default_color
    )
    /**
     * A value of 0 (transparent) means no override: getTextColor then looks up the themed color
     * for the current type.
     */
    private var messageColor: Int = 0

    /**
     * A non-null URI replaces the resource drawable for the mark; 0 for the color below selects
     * the themed foreground color.
     */
    private var iconMarkUri: Uri? = null
    private var iconMarkColor: Int = 0
    private var iconBackgroundUri: Uri? = null
    private var iconBackgroundColor: Int = 0

    /**
     * Sets the ValidationType
     */
    fun setType(type: InlineValidationType): IDSInlineValidationMessage {
        // Changing the type re-runs typography, icon and text color, because the badge type,
        // drawables and text color all depend on it.
        this.inlineValidationType = type
        initComponentDesignData()
        return this
    }

    /**
     * Sets the message for the label view
     */
    fun setMessage(message: String?): IDSInlineValidationMessage {
        inlineMessageTextView.text = message
        return this
    }

    fun getMessage() = inlineMessageTextView.text.toString()

    /**
     * Optional uri for the icon mark.
     */
    fun getIconMarkUri() = iconMarkUri

    /**
     * Optional color of the icon mark.
     */
    fun getIconMarkColor() = iconMarkColor

    /**
     * Optional uri for the icon background.
     */
    fun getIconBackgroundUri() = iconBackgroundUri

    /**
     * Optional color of the icon background.
     */
    fun getIconBackgroundColor() = iconBackgroundColor

    fun getMessageColor() = messageColor

    fun setMessageColor(messageColor: Int): IDSInlineValidationMessage {
        this.messageColor = messageColor
        // Only the text color is recomputed here; the icon is left as it was.
        updateTextColorAndPadding()
        return this
    }

    /**
     * Optional Uri for the icon mark.
     */
    fun setIconMarkUri(iconMarkUri: Uri?): IDSInlineValidationMessage {
        this.iconMarkUri = iconMarkUri
        // The layered icon is rebuilt on every change, so setting several icon properties in a row
        // rebuilds it once per call.
        initIcon()
        return this
    }

    /**
     * Optional color of the icon mark.
     */
    fun setIconMarkColor(@ColorInt iconMarkColor: Int): IDSInlineValidationMessage {
        this.iconMarkColor = iconMarkColor
        initIcon()
        return this
    }

    /**
     * Optional Uri for the icon background.
     */
    fun setIconBackgroundUri(iconBackgroundUri: Uri?): IDSInlineValidationMessage {
        this.iconBackgroundUri = iconBackgroundUri
        initIcon()
        return this
    }

    /**
     * Optional color of the icon background.
     */
    fun setIconBackgroundColor(@ColorInt iconBackgroundColor: Int): IDSInlineValidationMessage {
        this.iconBackgroundColor = iconBackgroundColor
        initIcon()
        return this
    }

    private fun initComponent() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.ids_inline_validation_message, this, true)

        bindComponentViews()
    }

    /**
     * Order matters: setTypography applies the default color attribute, so
     * updateTextColorAndPadding must run afterwards to replace it with the type-specific or
     * overridden color.
     */
    private fun initComponentDesignData() {
        initFontDesignData()
        initIcon()
        updateTextColorAndPadding()
    }

    private fun bindComponentViews() {
        iconImageView = findViewById(R.id.inline_validation_message_icon_image_view)
        iconSpacingRight = findViewById(R.id.inline_validation_message_icon_spacing_right)
        inlineMessageTextView = findViewById(R.id.inline_validation_message_text_view)
    }

    private fun initFontDesignData() {
        IDSBaseDesignData.setTypography(
            inlineMessageTextView,
            R.attr.ids_validation_message_default_color,
            R.attr.ids_validation_message_default_font_family,
            0,
            R.attr.ids_validation_message_default_font_size,
            R.attr.ids_validation_message_default_font_weight,
            R.attr.ids_validation_message_default_line_height
        )
        // Font padding is forced on after setTypography, whatever that call configured.
        inlineMessageTextView.includeFontPadding = true
    }

    private fun setPaddingBetweenIconAndText() {
        iconSpacingRight.layoutParams.width =
            IDSBaseDesignData.getThemedDimension(context, R.attr.ids_validation_icon_default_spacing)
    }

    private fun updateTextColorAndPadding() {
        inlineMessageTextView.setTextColor(getTextColor(inlineValidationType))
        // Any padding the layout or typography left on the text view is cleared.
        inlineMessageTextView.setPadding(0, 0, 0, 0)
    }

    private fun initIcon() {
        // The spacer width and badge type are applied even when no layered drawable can be built
        // below.
        setPaddingBetweenIconAndText()
        // Set icon
        setIconStatusBadgeType()

        val bgDrawable = getIconBackgroundDrawable(inlineValidationType)
        val markDrawable = getIconMarkDrawable(inlineValidationType)

        // Both layers are required. For example, type error with no URIs gives resource id 0 for
        // both, so both are null and the badge type alone decides the icon.
        if (bgDrawable != null && markDrawable != null) {
            bgDrawable.setTint(getIconBackgroundDrawableColor())
            markDrawable.setTint(getIconMarkDrawableColor())
            val iconDrawable = LayerDrawable(arrayOf(bgDrawable, markDrawable))

            setIconDrawables(iconDrawable)
        }
    }

    private fun setIconStatusBadgeType() {
        // Both invalid and custom map to CUSTOM; the else branch is what covers custom.
        val iconBadgeType = when (inlineValidationType) {
            InlineValidationType.error -> IDSIconStatusBadge.IDSIconStatusBadgeType.CRITICAL
            InlineValidationType.warning -> IDSIconStatusBadge.IDSIconStatusBadgeType.WARNING
            InlineValidationType.pass -> IDSIconStatusBadge.IDSIconStatusBadgeType.SUCCESS
            InlineValidationType.invalid -> IDSIconStatusBadge.IDSIconStatusBadgeType.CUSTOM
            else -> IDSIconStatusBadge.IDSIconStatusBadgeType.CUSTOM
        }

        iconImageView.setIconStatusBadgeType(iconBadgeType)
    }

    private fun getIconBackgroundDrawable(type: InlineValidationType): Drawable? {
        var drawable: Drawable? = null

        // Set drawable from resource
        val resourceId = getIconBackgroundDrawableIdForType(type)
        if (resourceId != 0) {
            drawable = ContextCompat.getDrawable(context, resourceId)
        }

        // override Drawable if iconBackgroundUri is not null
        iconBackgroundUri?.let {
            drawable = resolveIconUri(it)
        }

        return drawable
    }

    private fun getIconBackgroundDrawableIdForType(type: InlineValidationType) =
        when (type) {
            // Only the invalid type has a themed background resource; every other type returns 0,
            // meaning "no resource".
            InlineValidationType.invalid ->
                IDSBaseDesignData.getThemedResourceId(context, R.attr.ids_badge_icon_container_neutral_background_icon)
            else -> 0
        }

    @ColorInt
    private fun getIconBackgroundDrawableColor(): Int {
        var color = getIconBackgroundColor()
        // Because 0 is the sentinel, an explicitly transparent background cannot be requested; it
        // falls back to the theme color.
        if (color == 0) {
            color = IDSBaseDesignData.getThemedColor(context, R.attr.ids_badge_icon_container_neutral_background_color)
        }
        return color
    }

    private fun getIconMarkDrawable(type: InlineValidationType): Drawable? {
        var drawable: Drawable? = null

        // Set drawable from resource
        val resourceId = getIconMarkDrawableIdForType(type)
        if (resourceId != 0) {
            drawable = ContextCompat.getDrawable(context, resourceId)
        }

        // override Drawable if iconMarkUri is not null
        iconMarkUri?.let {
            drawable = resolveIconUri(it)
        }

        return drawable
    }

    private fun getIconMarkDrawableIdForType(type: InlineValidationType) =
        when (type) {
            InlineValidationType.invalid ->
                IDSBaseDesignData.getThemedResourceId(context, R.attr.ids_badge_icon_container_neutral_foreground_icon_invalid)
            else -> 0
        }

    /**
     * Only FileNotFoundException is caught and logged, returning null. Other exceptions from the
     * resolver or decoding reach the caller.
     */
    private fun resolveIconUri(iconUri: Uri): Drawable? {
        var drawable: Drawable? = null
        try {
            val inputStream = context.contentResolver.openInputStream(iconUri)
            // use closes the stream after decoding. A null stream or an undecodable image both
            // yield null.
            drawable = inputStream?.use { Drawable.createFromStream(it, iconUri.toString()) }
        } catch (exception: FileNotFoundException) {
            exception.printStackTrace()
        }
        return drawable
    }

    @ColorInt
    private fun getIconMarkDrawableColor(): Int {
        var color = getIconMarkColor()
        // As with the background, 0 means "take the themed neutral foreground color".
        if (color == 0) {
            color = IDSBaseDesignData.getThemedColor(context, R.attr.ids_badge_icon_container_neutral_foreground_color)
        }
        return color
    }

    private fun setIconDrawables(iconDrawable: Drawable) {
        // The icon view is resized to the themed dimensions only when a layered drawable is
        // actually set.
        iconImageView.layoutParams.width = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_validation_icon_default_width)
        iconImageView.layoutParams.height = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_validation_icon_default_height)
        iconImageView.setImageDrawable(iconDrawable)
    }

    @ColorInt
    private fun getTextColor(type: InlineValidationType): Int {
        var color = getMessageColor()
        if (color == 0) {
            // The map covers all five enum values, so the exception is reached only if a new type
            // is added without a color attribute.
            val colorAttr = textColorAttrs[type]
                ?: throw IllegalStateException("No textColorAttr")
            color = IDSBaseDesignData.getThemedColor(context, colorAttr)
        }
        return color
    }

    init {
        initComponent()

        // isInEditMode is true in the IDE layout preview, where theme attributes may be
        // unavailable, so a hard-coded mock is drawn instead.
        if (!isInEditMode) {
            // Default styling is applied first, then the XML type is set through setType, which
            // runs the design pass again with that type.
            initComponentDesignData()

            // init view attributes
            initAttributes(attrs)
        } else {
            // This is used for the Android Studio design preview
            mockSetup(context, attrs)
        }
    }

    private fun initAttributes(attributeSet: AttributeSet?) {
        val typedArray =
            context.theme.obtainStyledAttributes(attributeSet, R.styleable.IDSInlineValidationMessage, 0, 0)
        initValidationMessageXmlAttribute(typedArray)
        initValidationTypeXmlAttribute(typedArray)
        // The TypedArray is recycled only after both readers have finished with it.
        typedArray.recycle()
    }

    private fun initValidationMessageXmlAttribute(typedArray: TypedArray) {
        val message = typedArray.getString(R.styleable.IDSInlineValidationMessage_validationMessage)
        if (message != null) {
            // A missing attribute leaves the current text untouched instead of clearing it.
            setMessage(message)
        }
    }

    private fun initValidationTypeXmlAttribute(typedArray: TypedArray) {
        // The XML integer is used directly as an enum ordinal. For example, 3 selects invalid; a
        // value outside 0..4 throws ArrayIndexOutOfBoundsException.
        val validationTypeValue = typedArray.getInt(R.styleable.IDSInlineValidationMessage_validationType, 0)
        val validationType = InlineValidationType.values()[validationTypeValue]
        setType(validationType)
    }

    @VisibleForTesting
    fun mockSetup(context: Context, attrs: AttributeSet?) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.IDSInlineValidationMessage, 0, 0)

        // In the preview a missing message becomes an empty string, unlike
        // initValidationMessageXmlAttribute, which leaves the text alone.
        val message = ta.getString(R.styleable.IDSInlineValidationMessage_validationMessage) ?: ""
        val validationTypeValue = ta.getInt(R.styleable.IDSInlineValidationMessage_validationType, 0)
        val validType = InlineValidationType.values()[validationTypeValue]

        ta.recycle()

        mockView(validType, message, context)
    }

    @VisibleForTesting
    fun mockView(validType: InlineValidationType, message: String, context: Context) {
        val icon = when (validType) {
            InlineValidationType.error -> R.drawable.ids_badge_critical_mark_ids
            InlineValidationType.warning -> R.drawable.ids_badge_warning_mark_ids
            InlineValidationType.pass -> R.drawable.ids_badge_pass_mark_ids
            InlineValidationType.invalid -> R.drawable.ids_badge_invalid_mark_ids
            InlineValidationType.custom -> R.drawable.ids_badge_custom_mark_ids
        }

        // Warning uses a triangle background; every other type uses a circle.
        val bg = when (validType) {
            InlineValidationType.warning -> R.drawable.ids_badge_triangle_bg
            else -> R.drawable.ids_badge_circle_bg
        }

        // Preview colors are fixed per type and do not come from the theme.
        val color = when (validType) {
            InlineValidationType.error -> "#D52B1E"
            InlineValidationType.warning -> "#F95700"
            InlineValidationType.pass -> "#108000"
            InlineValidationType.invalid -> "#8D9096"
            InlineValidationType.custom -> "#0077C5"
        }

        inlineMessageTextView.text = message
        inlineMessageTextView.textSize = 14f
        // These are raw pixel values, not themed dimensions, so the preview spacing does not scale
        // with density.
        iconSpacingRight.layoutParams.width = 20
        inlineMessageTextView.setTextColor(Color.parseColor(color))

        val bgDrawable = ContextCompat.getDrawable(context, bg)
        bgDrawable?.setTint(Color.parseColor(color))
        val markDrawable = ContextCompat.getDrawable(context, icon)
        // In the preview the mark is always white, drawn over the type-colored background.
        markDrawable?.setTint(Color.WHITE)

        val iconDrawable = LayerDrawable(arrayOf(bgDrawable, markDrawable))
        iconImageView.setImageDrawable(iconDrawable)
        // Padding is given in raw pixels: 4 left and right, 6 top and bottom.
        iconImageView.setPadding(4, 6, 4, 6)
    }

    /**
     * Declaration order is significant because XML selects a type by ordinal, so reordering or
     * inserting values changes which type existing layouts get.
     */
    enum class InlineValidationType {
        error,
        warning,
        pass,
        invalid,
        custom
    }
}
