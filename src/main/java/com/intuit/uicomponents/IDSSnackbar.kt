package com.intuit.uicomponents

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * IDSSnackbar
 *
 * Creates [Snackbar] instances styled with the IDS design data.
 */
open class IDSSnackbar {

    /**
     * Make a [Snackbar] to display a message, styled with the IDS design data.
     *
     * @param view The view to find a parent from.
     * @param text The text to show. Can be formatted text.
     * @param duration How long to display the message. Can be [Snackbar.LENGTH_SHORT], [BaseTransientBottomBar.LENGTH_LONG],
     * [BaseTransientBottomBar.LENGTH_INDEFINITE], or a custom duration in milliseconds.
     */
    fun make(view: View, text: CharSequence, duration: Int): Snackbar{
        // Design data is applied before returning, so changes the caller makes afterwards override
        // the IDS styling.
        val snackbar = Snackbar.make(view, text, duration)
        initDesignData(snackbar)
        return snackbar
    }

    /**
     * Make a [Snackbar] to display a message, styled with the IDS design data.
     *
     * @param view The view to find a parent from.
     * @param resId The resource id of the string resource to use as the text to display.
     * @param duration How long to display the message. Can be [Snackbar.LENGTH_SHORT],
     * [BaseTransientBottomBar.LENGTH_LONG], [BaseTransientBottomBar.LENGTH_INDEFINITE], or a custom duration in milliseconds.
     */
    fun make(view: View, @StringRes resId: Int, duration: Int): Snackbar{
        val snackbar = Snackbar.make(view, resId, duration)
        initDesignData(snackbar)
        return snackbar
    }

    /**
     * Each step looks up views inside the Material snackbar layout, so this depends on that
     * layout's structure.
     */
    private fun initDesignData(snackbar: Snackbar){
        initBackground(snackbar)
        initMessageText(snackbar)
        initActionText(snackbar)
    }

    /**
     * Assumes the Material snackbar view's background is a GradientDrawable. Any other drawable
     * throws ClassCastException. The color is set on the existing drawable in place.
     */
    private fun initBackground(snackbar: Snackbar){
        (snackbar.view.background as GradientDrawable).setColor(
            IDSBaseDesignData.getThemedColor(
                snackbar.context,
                R.attr.ids_snackbar_containerNormalBackgroundColor
            )
        )
    }

    private fun initMessageText(snackbar: Snackbar){
        // snackbar_text and snackbar_action are ids from the Material library's own snackbar
        // layout, not from this module.
        val messageText = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        IDSBaseDesignData.setTypography(
            messageText,
            R.attr.ids_snackbar_messageTextNormalFontColor,
            R.attr.ids_snackbar_messageTextNormalFont,
            R.attr.ids_snackbar_messageTextNormalFontStyle,
            R.attr.ids_snackbar_messageTextNormalFontSize,
            R.attr.ids_snackbar_messageTextNormalFontWeight,
            R.attr.ids_snackbar_messageTextNormalLineHeight
        )
    }

    private fun initActionText(snackbar: Snackbar){
        // The action text is styled now, whether or not an action is added later.
        val actionText = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        IDSBaseDesignData.setTypography(
            actionText,
            R.attr.ids_snackbar_actionTextNormalFontColor,
            R.attr.ids_snackbar_actionTextNormalFont,
            R.attr.ids_snackbar_actionTextNormalFontStyle,
            R.attr.ids_snackbar_actionTextNormalFontSize,
            R.attr.ids_snackbar_actionTextNormalFontWeight,
            R.attr.ids_snackbar_actionTextNormalLineHeight
        )
    }
}
