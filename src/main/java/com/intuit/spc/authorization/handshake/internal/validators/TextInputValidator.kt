package com.intuit.spc.authorization.handshake.internal.validators

/**
 * A check of one text field's input, as the sign-up and sign-in forms run it.
 */
interface TextInputValidator {
    fun isValid(input: String): Boolean
}
