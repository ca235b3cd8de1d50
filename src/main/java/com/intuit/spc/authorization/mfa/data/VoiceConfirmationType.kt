/*
 * Describes the phone-call one-time-code option, which supplies the voice resources for the code
 * entry screen, the VOICE challenge type and its metrics names. Like the email type, it provides
 * an info text and reports hasInfo as true. It extends PhoneNumberConfirmationType rather than the
 * SMS type, so the helper's SMS check does not match it.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * Represents an out-of-band confirmation method using phone call.
 */
open class VoiceConfirmationType : PhoneNumberConfirmationType() {

    override fun getDisplayLabel(context: Context) = context.getString(R.string.mfa_voice_label)
    override fun getDescription(context: Context): CharSequence {
        return context.getString(R.string.mfa_voice_confirmation_code_entry_description)
    }

    private val title: Int = R.string.mfa_voice_confirmation_code_entry_title
    override fun getTitle() = title

    /**
     * This info text is what hasInfo below reports as present.
     */
    private val infoText: Int = R.string.mfa_voice_confirmation_code_entry_info
    override fun getInfoText() = infoText

    private val helpText: Int = R.string.mfa_voice_confirmation_code_no_code_message
    override fun getHelpText() = helpText

    private val challengeType: BaseMFATransaction.ChallengeType = BaseMFATransaction.ChallengeType.VOICE
    override fun getChallengeType() = challengeType

    private val metricsScreenIdValue: String = "Voice OTP Entry"
    override fun getMetricsScreenIdValue() = metricsScreenIdValue

    private val negativeMetricsEventValue: String = "Did not receive a call"
    override fun getNegativeMetricsEventValue() = negativeMetricsEventValue

    /**
     * Reports true, matching the infoText resource defined above.
     */
    override fun hasInfo(): Boolean {
        return true
    }
}
