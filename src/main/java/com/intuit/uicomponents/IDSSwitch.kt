/*
 * Builds a SwitchCompat under a ContextThemeWrapper and restyles it from theme attributes at
 * construction. Outside edit mode, the init block applies label typography and spacing, track and
 * thumb tint lists keyed on the checked state, and a ripple colour list. In edit mode it applies
 * fixed text size and padding instead. The ripple colours are derived from the thumb-on and
 * track-off colours, so all of these read the same themed values. setEnabled separately dims the
 * whole view by a themed opacity whenever it is disabled.
 */
package com.intuit.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils

/**
 * IDSSwitch widget
 */
open class IDSSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchStyle
) : SwitchCompat(ContextThemeWrapper(context, R.style.Widget_AppCompat_CompoundButton_Switch), attrs, defStyleAttr) {

    /**
     * ColorStateList uses the first entry whose states match, so checked comes first and the empty
     * array catches every other state.
     */
    private val rippleColorState = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    /**
     * Unchecked is listed first, so the first colour in each array is the off colour and the
     * second covers checked.
     */
    private val switchColorStates = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf())

    init {
        if(!isInEditMode){
            initTypography()
            initDesignDataColors()
            setRippleEffect()
        }else{
            // Edit mode uses fixed values: 14dp text and 16 pixels of switch padding, since
            // switchPadding is in pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            switchPadding = 16
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!isInEditMode) {
            // The themed integer is a percentage. For example, 38 gives an alpha of 38 / 100f =
            // 0.38f, while enabled views get full opacity.
            alpha = if(enabled)
                1.0f
            else
                IDSBaseDesignData.getThemedInteger(context, R.attr.ids_switch_container_disabled_opacity) / 100f
        }
    }

    private fun setRippleEffect() {
        // This cast requires the inherited background to be a RippleDrawable. Recolouring it and
        // assigning it back keeps the existing ripple shape.
        val normalStateDrawable: RippleDrawable = background as RippleDrawable
        normalStateDrawable.setColor(getRippleColorStateList())
        background = normalStateDrawable
    }

    private fun getRippleColorStateList(): ColorStateList {
        return ColorStateList(
            rippleColorState,
            intArrayOf(
                getRippleOnColor(),
                getRippleOffColor()
            ))
    }

    private fun getRippleOnColor(): Int{
        // An alpha of 64 out of 255 is roughly 25% opacity applied to the thumb-on colour.
        return ColorUtils.setAlphaComponent(getThumbOnColor(), 64)
    }

    private fun getRippleOffColor(): Int{
        return ColorUtils.setAlphaComponent(getTrackOffColor(), 64)
    }

    private fun initDesignDataColors(){
        // The colour order matches switchColorStates: off colours when unchecked, on colours for
        // everything else.
        trackTintList = ColorStateList(switchColorStates, intArrayOf(getTrackOffColor(), getTrackOnColor()))
        thumbTintList = ColorStateList(switchColorStates, intArrayOf(getThumbOffColor(), getThumbOnColor()))
    }

    private fun initTypography() {
        // No font-style attribute is supplied here, so 0 fills that argument.
        IDSBaseDesignData.setTypography(
            this,
            R.attr.ids_switch_label_default_color,
            R.attr.ids_switch_label_default_font_family,
            0,
            R.attr.ids_switch_label_default_font_size,
            R.attr.ids_switch_label_default_font_weight,
            R.attr.ids_switch_label_default_line_height
        )
        // This replaces any switchPadding coming from the style with the themed label spacing, in
        // pixels.
        switchPadding = IDSBaseDesignData.getThemedDimension(context, R.attr.ids_switch_label_default_spacing)
    }

    private fun getTrackOnColor(): Int {
        // The on-track colour is forced to alpha 128 (about 50%), whatever alpha the theme colour
        // has.
        return ColorUtils.setAlphaComponent(IDSBaseDesignData.getThemedColor(
            context,
            R.attr.ids_switch_track_on_background_color), 128)
    }

    private fun getTrackOffColor(): Int {
        return IDSBaseDesignData.getThemedColor(
            context,
            R.attr.ids_switch_track_off_background_color)
    }

    private fun getThumbOnColor(): Int {
        return IDSBaseDesignData.getThemedColor(
            context,
            R.attr.ids_switch_thumb_on_background_color)
    }

    private fun getThumbOffColor(): Int {
        return IDSBaseDesignData.getThemedColor(
            context,
            R.attr.ids_switch_thumb_off_background_color
        )
    }
}
