/*
 * Shows a drawable at the start edge of a text view and tints it: setImage installs the drawable,
 * then setTint applies one resolved color to every compound drawable present.
 */
package com.intuit.coreui.uicomponents.layout

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.intuit.coreui.R

class ImageTextView  @JvmOverloads constructor(
    val ctx: Context,
    val attrs: AttributeSet? = null,
    val defStyleAttr: Int = 0
) : AppCompatTextView(ctx, attrs, defStyleAttr) {
    fun setImage(@DrawableRes resource: Int, @ColorRes colorRes: Int = R.color.primaryActionTextDarkBackground) {
        // Passing 0 for top, end and bottom leaves those slots empty, so only the start image
        // remains to tint.
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(resource, 0, 0, 0)
        setTint(colorRes)
    }

    private fun setTint(@ColorRes colorRes: Int) {
        for (drawable in compoundDrawablesRelative) {
            // SRC_IN keeps each drawable's alpha shape and replaces its colors with the tint;
            // empty slots are skipped.
            drawable?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(this.context, colorRes),
                PorterDuff.Mode.SRC_IN
            )
        }
    }
}
