/*
 * Builds Snackbars with a shared look. Both make overloads create a standard Snackbar and style it
 * through configureMaterialSnackbar. They return it unshown, so callers can still add actions and
 * must call show themselves. The string-resource overload resolves its text through the view's
 * context, then delegates to the string overload.
 */
package com.intuit.coreui.uicomponents

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar
import com.intuit.coreui.R
import kotlin.jvm.JvmStatic

object MaterialSnackbar {

    /**
     * Meant as a length argument: Snackbar treats values other than its LENGTH_ constants as
     * milliseconds, so these give 4 and 1.5 seconds.
     */
    const val SHOW_UNDO_LENGTH = 4000
    const val SHOW_EDIT_LENGTH = 1500

    @JvmStatic
    fun make(view: View, text: String, length: Int): Snackbar {
        return Snackbar.make(view, text, length).apply {
            configureMaterialSnackbar(this)
        }
    }

    @JvmStatic
    fun make(view: View, @StringRes stringId: Int, length: Int): Snackbar {
        val message = view.context.getString(stringId)
        return MaterialSnackbar.make(view, message, length)
    }

    private fun configureMaterialSnackbar(snackbar: Snackbar) {
        val ctx: Context = snackbar.context
        val margin = ctx.resources.getDimensionPixelSize(R.dimen.snackbar_margin_size)
        val view = snackbar.view

        // The margins apply only when the parent supplies MarginLayoutParams; assigning
        // layoutParams back makes the view use the changed values.
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = margin
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
            view.layoutParams = layoutParams
        }

        view.setBackgroundResource(R.drawable.shape_material_snackbar)
        // Zero elevation removes the default shadow, leaving only the shaped background.
        view.elevation = 0f
        snackbar.setActionTextColor(
            ResourcesCompat.getColorStateList(
                ctx.resources,
                R.color.primaryWhite,
                null)
        )

        // The casts assume the snackbar view contains the Material library's text and action views
        // with these ids; the label gets the medium font and the action the demi font.
        val snackBarLabel = view.findViewById<View>(R.id.snackbar_text) as TextView
        val snackBarAction = view.findViewById<View>(R.id.snackbar_action) as TextView
        snackBarLabel.typeface = ResourcesCompat.getFont(ctx, R.font.avenir_next_intuit_medium)
        snackBarAction.typeface = ResourcesCompat.getFont(ctx, R.font.avenir_next_intuit_demi)
    }


}
