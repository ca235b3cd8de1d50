/*
 * Frame layout that, once attached to a window, sets its description text and fallback button
 * visibility from two companion fields. Those fields are shared by every instance, so they must be
 * set before the view is attached.
 */
package com.intuit.spc.authorization.ui.fingerprint

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.intuit.spc.authorization.R

internal class FidoFingerprintDialogWrapper(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        /**
         * Only read in onAttachedToWindow; later changes do not update a view that is already
         * attached.
         */
        var allowAlternate: Boolean = false
        var descriptionStringResource: Int = R.string.fingerprint_description_sign_in
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val descriptionView = findViewById<TextView>(R.id.fingerprint_description)
        descriptionView.text = resources.getString(descriptionStringResource)
        val alternateButton = findViewById<Button>(R.id.fallback_button)
        // INVISIBLE keeps the button's layout space, so hiding it does not shift the other views.
        alternateButton.visibility = if (allowAlternate) View.VISIBLE else View.INVISIBLE
    }

}
