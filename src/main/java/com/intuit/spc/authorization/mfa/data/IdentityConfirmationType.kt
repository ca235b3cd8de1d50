/*
 * Describes the identity proofing option, which shows its label and the stored masked destination
 * without code entry screen details.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R

/**
 * Represents an identity proofing confirmation method.
 */
class IdentityConfirmationType : ConfirmationType() {
    override fun getDisplayLabel(context: Context) = context.getString(R.string.mfa_id_label)

    /**
     * Returns the raw value, so null when unset; the helper sets only country for this type.
     */
    override fun getDisplayValue(context: Context?): String? {
        return maskedDestination
    }
}
