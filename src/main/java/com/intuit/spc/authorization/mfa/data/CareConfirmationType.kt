/*
 * Labels the customer-care choice from a string resource, with a display value that is always
 * null.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R

/**
 * Confirmation through customer care (the CARE challenge).
 */
class CareConfirmationType : ConfirmationType() {
    override fun getDisplayLabel(context: Context) = context.getString(R.string.mfa_care_label)
    override fun getDisplayValue(context: Context?): String? = null
}
