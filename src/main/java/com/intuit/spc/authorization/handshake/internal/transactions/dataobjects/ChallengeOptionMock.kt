package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

/*
for unit test cases use only
 */
internal class ChallengeOptionMock {
    companion object {
         fun getMockSmsOtpChallenge(): ChallengeOption {
            // Masked phone value and token format are fixed so tests can assert on known values.
            val maskedChannelValue = "****123"
            val tokenFormat = ChallengeOption.TokenFormat("numeric", 6,6)
            return ChallengeOption(
                type = ChallengeType.SMS_OTP,
                isDefault = false,
                maskedChannelValue = maskedChannelValue,
                tokenFormat  = tokenFormat)
        }

        /**
         * Same token format as the SMS OTP mock, but with no masked channel value.
         */
        fun getMockSmsOowChallenge(): ChallengeOption {
            val tokenFormat = ChallengeOption.TokenFormat("numeric", 6,6)
            return ChallengeOption(
                type = ChallengeType.SMS_OOW,
                isDefault = false,
                tokenFormat  = tokenFormat)
        }

       /**
        * Sets only a token regex, with no token format.
        */
       fun getMockIdpChallenge(): ChallengeOption {
            return ChallengeOption(
                type = ChallengeType.IDP,
                isDefault = false,
                tokenRegex = "USA")
        }
    }
}
