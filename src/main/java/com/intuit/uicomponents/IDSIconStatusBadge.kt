/*
 * Builds the badge image in code: a tinted background shape with a white mark layered on top.
 * setIconStatusBadgeType chooses the shapes and color and records the type in iconStatusBadgeType.
 */
package com.intuit.uicomponents

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

/**
 * Status icon: a coloured background shape with a white mark, one per [IDSIconStatusBadgeType].
 * CUSTOM keeps the drawable its owner sets.
 */
open class IDSIconStatusBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Stays CUSTOM until setIconStatusBadgeType is called; that method records CUSTOM too, but
     * leaves the current drawable as it is.
     */
    var iconStatusBadgeType = IDSIconStatusBadgeType.CUSTOM
        private set

    fun setIconStatusBadgeType(type: IDSIconStatusBadgeType) {
        iconStatusBadgeType = type
        // CRITICAL and SUCCESS share the circle and WARNING uses the triangle; each color is a hex
        // string parsed below.
        val (background, mark, color) = when (type) {
            IDSIconStatusBadgeType.CRITICAL -> Triple(R.drawable.ids_badge_circle_bg, R.drawable.ids_badge_critical_mark_ids, "#D52B1E")
            IDSIconStatusBadgeType.WARNING -> Triple(R.drawable.ids_badge_triangle_bg, R.drawable.ids_badge_warning_mark_ids, "#F95700")
            IDSIconStatusBadgeType.SUCCESS -> Triple(R.drawable.ids_badge_circle_bg, R.drawable.ids_badge_pass_mark_ids, "#108000")
            IDSIconStatusBadgeType.CUSTOM -> return
        }
        // mutate() gives this drawable its own state, so the tint does not carry over to other
        // users of the same resource.
        val backgroundDrawable = ContextCompat.getDrawable(context, background)!!.mutate()
        backgroundDrawable.setTint(Color.parseColor(color))
        val markDrawable = ContextCompat.getDrawable(context, mark)!!.mutate()
        markDrawable.setTint(Color.WHITE)
        val icon = LayerDrawable(arrayOf(backgroundDrawable, markDrawable))
        // Layer 1 is the mark, centred over the background.
        icon.setLayerGravity(1, android.view.Gravity.CENTER)
        setImageDrawable(icon)
    }

    enum class IDSIconStatusBadgeType {
        CRITICAL, WARNING, SUCCESS, CUSTOM
    }
}
