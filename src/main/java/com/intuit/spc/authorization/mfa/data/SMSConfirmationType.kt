/*
 * Describes the text-message one-time-code option: the label, description, title and help text
 * resources, the SMS challenge type and its metrics names. It does not override getDisplayValue
 * itself. It is open, and the helper's type check counts its subclasses as SMS too.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * Represents a secure authentication confirmation using a text message sent to a phone number.
 */
open class SMSConfirmationType : PhoneNumberConfirmationType() {

    override fun getDisplayLabel(context: Context) = context.getString(R.string.mfa_sms_label)
    override fun getDescription(context: Context): CharSequence = context.getString(R.string.mfa_sms_confirmation_code_entry_description)

    private val title: Int = R.string.mfa_sms_confirmation_code_entry_title
    override fun getTitle() = title

    private val helpText: Int = R.string.mfa_sms_confirmation_code_no_code_message
    override fun getHelpText() = helpText

    /**
     * This challenge type separates this option from SmsOowConfirmationType, which shares the same
     * title and description strings.
     */
    private val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.SMS
    override fun getChallengeType() = challengeType

    private val metricsScreenIdValue: String = "SMS OTP Entry"
    override fun getMetricsScreenIdValue() = metricsScreenIdValue

    private val negativeMetricsEventValue: String = "Did not receive a text message"
    override fun getNegativeMetricsEventValue() = negativeMetricsEventValue
}
