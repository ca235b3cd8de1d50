/*
 * Turns the server's challenge options into displayable confirmation types. The list function maps
 * each option through the single-option function, which picks a subclass by challenge type. It
 * then adjusts the SMS out-of-wallet label and drops the options that mapped to null.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption

/**
 * Helper function to convert ChallengeOptions into ConfirmationTypes
 *
 * @param challengeOptions
 * @param context
 * @return List<ConfirmationType> the list of ConfirmationType models translated from the list of ChallengeOptions
 */
fun getConfirmationTypesFromChallengeOptions(
    challengeOptions: List<ChallengeOption>,
    context: Context?
): List<ConfirmationType> {
    // Nulls stay in this list until the final filter, so the type checks below simply skip them;
    // list order follows the input.
    val mapped = challengeOptions
        .map { getSingleConfirmationTypeFromChallengeOption(it, context) }
    val smsOowConfirmationTypes = mapped
        .filterIsInstance<SmsOowConfirmationType>()
    // Also matches any subclass of SMSConfirmationType, because the class is open.
    val smsConfirmationTypes = mapped
        .filterIsInstance<SMSConfirmationType>()
    // The label changes only when both kinds are present, and only on the first out-of-wallet
    // entry; for example, options [SMS_OTP, SMS_OOW] mark the second one.
    if (smsOowConfirmationTypes.isNotEmpty() && smsConfirmationTypes.isNotEmpty()) smsOowConfirmationTypes.first()
        .useAlternateLabel = true
    return mapped.filterNotNull()
}

/**
 * Helper function to convert ChallengeOption into ConfirmationType
 *
 * @param challengeOption
 * @param context
 * @return ConfirmationType the ConfirmationType model translated from the challengeOption
 */
fun getSingleConfirmationTypeFromChallengeOption(
    challengeOption: ChallengeOption,
    context: Context?
): ConfirmationType? {

    // A missing type falls through to the final return null, as does any unlisted type through the
    // else branch.
    challengeOption.type?.let { challengeType ->

        when (challengeType) {
            AuthChallenge.TIME_BASED_OTP -> {
                // A missing token format or length gives a code length of 0.
                return GoogleAuthenticatorConfirmationType(challengeOption.tokenFormat?.minLength ?: 0, context)
            }
            AuthChallenge.SMS_OTP -> {
                return SMSConfirmationType().apply {
                    maskedDestination = challengeOption.value
                }
            }
            AuthChallenge.VOICE_OTP -> {
                return VoiceConfirmationType().apply {
                    maskedDestination = challengeOption.value
                }
            }
            AuthChallenge.EMAIL_OTP -> {
                return EmailConfirmationType().apply {
                    maskedDestination = challengeOption.value
                }
            }
            AuthChallenge.IDENTITY_PROOFING -> {
                return IdentityConfirmationType().apply {
                    // A missing country is stored as an empty string rather than null.
                    country = challengeOption.country ?: ""
                }
            }
            AuthChallenge.SMS_OOW -> {
                return SmsOowConfirmationType()
            }
            AuthChallenge.PASSWORD -> {
                return PasswordInputConfirmationType(challengeOption)
            }
            AuthChallenge.AR_OOW_KBA -> {
                return AccountRecoveryConfirmationType()
            }
            AuthChallenge.CARE -> {
                return CareConfirmationType()
            }
            else -> {
                return null
            }
        }
    }

    return null
}
