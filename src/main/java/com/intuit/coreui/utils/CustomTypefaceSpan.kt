package com.intuit.coreui.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Class to allow changing the font within styled text components.
 *
 * @property font The font to be applied to the text.
 *
 */
internal class CustomTypefaceSpan(private val font: Typeface?) : MetricAffectingSpan() {
    override fun updateMeasureState(textPaint: TextPaint) = update(textPaint)

    override fun updateDrawState(textPaint: TextPaint) = update(textPaint)

    private fun update(textPaint: TextPaint) {
        // Keeps the bold or italic style already on the paint; a paint with no typeface counts as
        // normal style (0).
        val oldStyle = textPaint.typeface?.style ?: 0

        textPaint.typeface = Typeface.create(font, oldStyle)
    }
}
