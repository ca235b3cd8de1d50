package com.intuit.spc.authorization.handshake.internal.validators

import java.util.regex.Pattern

/**
 * Valid when the input is [minLength] to [maxLength] characters long and matches [regex] whole,
 * compiled with the [Pattern] [flags].
 */
class RegExTextInputValidator(
    private val minLength: Int,
    private val maxLength: Int,
    regex: String,
    flags: Int
) : TextInputValidator {
    private val pattern: Pattern = Pattern.compile(regex, flags)

    override fun isValid(input: String): Boolean =
        input.length in minLength..maxLength && pattern.matcher(input).matches()
}
