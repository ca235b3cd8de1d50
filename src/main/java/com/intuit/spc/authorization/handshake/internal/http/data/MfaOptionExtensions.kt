/*
 * Converts the two MFA representations, confirmation-type objects and challenge-type constants,
 * into the shared MfaOption values, and throws a plain Exception for any input it does not map.
 */
package com.intuit.spc.authorization.handshake.internal.http.data

import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.MfaOption
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.mfa.data.ConfirmationType
import com.intuit.spc.authorization.mfa.data.EmailConfirmationType
import com.intuit.spc.authorization.mfa.data.SMSConfirmationType
import com.intuit.spc.authorization.mfa.data.SmsOowConfirmationType
import com.intuit.spc.authorization.mfa.data.VoiceConfirmationType

/**
 * Uses runtime is-checks, so a subclass of one of the four confirmation types maps the same way as
 * that type; any other ConfirmationType throws.
 */
internal fun ConfirmationType.toMfaOption(): MfaOption {
    return when (this) {
        is SMSConfirmationType -> MfaOption.SMS_OTP
        is SmsOowConfirmationType -> MfaOption.SMS_OOW
        is EmailConfirmationType -> MfaOption.EMAIL_OTP
        is VoiceConfirmationType -> MfaOption.VOICE_OTP
        else -> throw Exception("Invalid OTP confirmation type")
    }
}
/**
 * Seven challenge constants map one-to-one; any other ChallengeType value reaches else and throws,
 * so a newly added constant needs its own branch here.
 */
internal fun BaseMFATransaction.ChallengeType.toMfaOption(): MfaOption {
    return when (this) {
        BaseMFATransaction.ChallengeType.TOTP -> MfaOption.TOTP
        BaseMFATransaction.ChallengeType.EMAIL -> MfaOption.EMAIL_OTP
        BaseMFATransaction.ChallengeType.SMS -> MfaOption.SMS_OTP
        BaseMFATransaction.ChallengeType.VOICE -> MfaOption.VOICE_OTP
        BaseMFATransaction.ChallengeType.SMS_OOW -> MfaOption.SMS_OOW
        BaseMFATransaction.ChallengeType.PASSWORD -> MfaOption.PASSWORD
        BaseMFATransaction.ChallengeType.SELECT_ACCOUNT -> MfaOption.SELECT_ACCOUNT
        else -> throw Exception("Invalid OTP challenge type")
    }
}
