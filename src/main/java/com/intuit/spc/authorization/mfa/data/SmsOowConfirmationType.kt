/*
 * Describes the SMS out-of-wallet option, which reuses the SMS code entry strings but has its own
 * challenge type and metrics screen name. Its display label depends on a flag that the helper sets
 * when a plain SMS option is offered as well. It never shows a destination value.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * Represents an out-of-wallet MFA implementation for SMS confirmation.
 */
class SmsOowConfirmationType : ConfirmationCodeEntryType() {

    /**
     * In the case where both SMSConfirmationType and SmsOowConfirmationType are available,
     * SmsOowConfirmationType's label changes to identify the confirmation type as distinct from
     * SMS confirmation.
     */
    var useAlternateLabel = false

    override fun getDisplayLabel(context: Context) = if (useAlternateLabel) context.getString(R.string.mfa_sms_oow_alternate_label) else context.getString(R.string.mfa_sms_oow_label)
    /**
     * Always null, because the helper creates this type without a masked destination.
     */
    override fun getDisplayValue(context: Context?): String? {
        return null
    }

    override fun getDescription(context: Context): CharSequence {
        return context.getString(R.string.mfa_sms_confirmation_code_entry_description)
    }

    private val title: Int = R.string.mfa_sms_confirmation_code_entry_title
    override fun getTitle() = title

    private val helpText: Int = R.string.mfa_sms_confirmation_code_no_code_message
    override fun getHelpText() = helpText

    /**
     * This challenge type is the only code entry value here that differs from plain SMS; the
     * metrics screen name below differs too.
     */
    private val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.SMS_OOW
    override fun getChallengeType() = challengeType

    private val metricsScreenIdValue: String = "Phone Proofing"
    override fun getMetricsScreenIdValue() = metricsScreenIdValue

    private val negativeMetricsEventValue: String = "Did not receive a text message"
    override fun getNegativeMetricsEventValue() = negativeMetricsEventValue
}
