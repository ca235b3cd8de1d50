package com.intuit.spc.authorization

/**
 * Strings that comprise the actions used in the [IntentFilter] and [Intent] objects for
 * fingerprint gate interaction.
 */
object FingerprintIntentConstants {

    /**
     * String constants used to define the actions in an [IntentFilter] or [Intent], based on the
     * process's result.
     */
    object FilterActions {

        /**
         * Value that indicates the fingerprint challenge was passed. (optional)
         */
        const val ACTION_FINGERPRINT_CHALLENGE_PASSED = "ACTION_FINGERPRINT_CHALLENGE_PASSED"

        /**
         * Indicates that the fingerprint authentication process failed. The user must
         * re-authenticate. (optional)
         */
        const val ACTION_FINGERPRINT_FAILURE_SIGN_OUT = "ACTION_FINGERPRINT_FAILURE_SIGN_OUT"
    }
}
