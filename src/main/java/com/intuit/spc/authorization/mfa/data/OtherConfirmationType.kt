/*
 * A ConfirmationType with no display value, whose label comes from the mfa_other_label string
 * resource of the given context.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R

internal class OtherConfirmationType : ConfirmationType() {
    override fun getDisplayValue(context: Context?): String? = null

    override fun getDisplayLabel(context: Context): String {
        return context.getString(R.string.mfa_other_label)
    }
}
