package com.intuit.spc.authorization.mfa.data

import android.content.Context

/**
 * A code sent to a phone number (text message or call); shows the masked number with each '*' as
 * a bullet, or null when no number was set.
 */
abstract class PhoneNumberConfirmationType : ConfirmationCodeEntryType() {
    override fun getDisplayValue(context: Context?): String? = maskedDestination?.replace('*', '•')
}
