package com.intuit.spc.authorization

/**
 * Strings that comprise the actions and keys used in the [IntentFilter] and [Intent] objects for
 * biometric registration interaction.
 */
object FidoIntentConstants {

    /**
     * String constants used to define the actions in an [IntentFilter] or [Intent] object to send a
     * biometric registration event.
     */
    object FilterActions {

        /**
         * User has successfully registered for biometric authentication.
         */
        const val ACTION_ON_REGISTRATION_SUCCESS = "ACTION_ON_REGISTRATION_SUCCESS"

        /**
         * The biometric registration process has failed.
         */
        const val ACTION_ON_REGISTRATION_FAIL    = "ACTION_ON_REGISTRATION_FAIL"

        /**
         * The user has been prompted for biometric authentication.
         */
        const val ACTION_ON_REGISTRATION_PROMPTED = "ACTION_ON_REGISTRATION_PROMPTED"
    }

    /**
     * String constants used to define the keys in an [Intent] object's string extras.
     */
    object IntentExtraKeys {

        /**
         * The identity server error type. (optional)
         */
        const val KEY_IDENTITY_SERVER_ERROR_TYPE = "KEY_IDENTITY_SERVER_ERROR_TYPE"

        /**
         * The identity server error message. (optional)
         */
        const val KEY_IDENTITY_SERVER_ERROR_MESSAGE = "KEY_IDENTITY_SERVER_ERROR_MESSAGE"

        /**
         * The type for an NNL failure result. (optional)
         */
        const val KEY_NNL_RESULT_TYPE = "KEY_NNL_RESULT_TYPE"

        /**
         * The message for an NNL failure result. (optional)
         */
        const val KEY_NNL_RESULT_MESSAGE = "KEY_NNL_RESULT_MESSAGE"

        /**
         * The [Exception] instance thrown during the registration that caused the action to be sent.
         */
        const val KEY_EXCEPTION = "KEY_EXCEPTION"
    }
}
