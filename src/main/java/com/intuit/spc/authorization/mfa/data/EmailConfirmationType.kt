/*
 * Describes the email one-time-code confirmation option: the masked address it shows, the string
 * resources for the code entry screen, the EMAIL challenge type and its metrics labels. The code
 * entry screen details come from overrides of ConfirmationCodeEntryType, and this class also
 * supplies an info text and reports hasInfo as true.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * Represents an out-of-band email confirmation method.
 */
open class EmailConfirmationType : ConfirmationCodeEntryType() {

    override fun getDisplayLabel(context: Context) = context.getString(R.string.mfa_email_label)

    override fun getDisplayValue(context: Context?): String? {
        maskedDestination?.apply {
            return replace('*', '•')
        }
        return null
    }

    private val title: Int = R.string.mfa_email_confirmation_code_entry_title
    override fun getTitle() = title

    private val helpText: Int = R.string.mfa_email_confirmation_code_no_code_message
    override fun getHelpText() = helpText

    private val infoText: Int = R.string.mfa_email_confirmation_code_entry_info
    override fun getInfoText() = infoText

    private val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.EMAIL
    override fun getChallengeType() = challengeType

    private val metricsScreenIdValue: String = "Email OTP Entry"
    override fun getMetricsScreenIdValue() = metricsScreenIdValue

    private val negativeMetricsEventValue: String = "Did not receive an email message"
    override fun getNegativeMetricsEventValue() = negativeMetricsEventValue

    override fun getDescription(context: Context): CharSequence = context.getString(R.string.mfa_email_confirmation_code_entry_description)
    /**
     * Reports true because an info text resource is defined above.
     */
    override fun hasInfo(): Boolean {
        return true
    }
}
