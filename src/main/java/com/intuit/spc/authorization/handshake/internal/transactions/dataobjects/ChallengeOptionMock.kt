/*
 * Builds fixed ChallengeOption fixtures from the companion object, each a new instance per call
 * with primary set to false. The SMS OTP and SMS OOW options share the same numeric TokenFormat
 * arguments, and only the OTP option carries a masked channel value. The identity-proofing option
 * sets a country and no token format.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge

/*
for unit test cases use only
 */
internal class ChallengeOptionMock {
    companion object {
         fun getMockSmsOtpChallenge(): ChallengeOption {
            val maskedChannelValue = "****123"
            val tokenFormat = ChallengeOption.TokenFormat("numeric", 6,6)
            return ChallengeOption(
                type = AuthChallenge.SMS_OTP,
                primary = false,
                value = maskedChannelValue,
                tokenFormat  = tokenFormat)
        }

        /**
         * Differs from the SMS OTP fixture only in its type and in leaving value unset.
         */
        fun getMockSmsOowChallenge(): ChallengeOption {
            val tokenFormat = ChallengeOption.TokenFormat("numeric", 6,6)
            return ChallengeOption(
                type = AuthChallenge.SMS_OOW,
                primary = false,
                tokenFormat  = tokenFormat)
        }

       /**
        * Identity proofing for a target in the USA, with no token format.
        */
       fun getMockIdpChallenge(): ChallengeOption {
            return ChallengeOption(
                type = AuthChallenge.IDENTITY_PROOFING,
                primary = false,
                country = "USA")
        }
    }
}
