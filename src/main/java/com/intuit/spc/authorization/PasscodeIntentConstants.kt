package com.intuit.spc.authorization

/**
 * Strings that comprise the actions used in the [IntentFilter] and [Intent] objects for
 * passcode gate interaction.
 */
object PasscodeIntentConstants {

    /**
     * String constants used to define the actions in an [IntentFilter] or [Intent] object based on
     * the result of a passcode gate process.
     */
    object FilterActions {

        /**
         * Indicates that the application has been locked. (optional)
         */
        const val ACTION_APPLICATION_LOCKED = "ACTION_APPLICATION_LOCKED"
    }
}
