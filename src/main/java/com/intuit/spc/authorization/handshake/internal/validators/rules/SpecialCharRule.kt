/*
 * Passes a password that has at least one character whose code is in a fixed list of punctuation
 * and symbol codes within the first 256 code points, so an empty password fails.
 */
package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext

/**
 * The password contains at least one special character.
 */
internal class SpecialCharRule(context: Context) : BaseValidationRule() {

    override val ruleType: ValidationRuleType = ValidationRuleType.Basic

    override val ruleMessage: String = context.getString(R.string.sign_up_passcode_char)

    /**
     * The list is searched linearly: '#' (0x23) passes, while 'é' (0xE9) and a space (0x20) do
     * not.
     */
    override fun isValid(validationContext: ValidationContext): Boolean =
        validationContext.passwordEntered.any { char -> char.code in SPECIAL_CHAR_CODES }

    /**
     * Companion properties initialize in declaration order, so the three partial lists must stay
     * above SPECIAL_CHAR_CODES, which flattens them into 65 codes: 32 ASCII, 31 Latin-1 and 2 math
     * signs.
     */
    companion object {

        private val UNICODE_ASCII_PUNCTUATION_AND_SYMBOLS = listOf(
            0x21..0x2F,
            0x3A..0x40,
            0x5B..0x60,
            0x7B..0x7E
        ).flatten()

        private val UNICODE_LATIN_1_PUNCTUATION_AND_SYMBOLS = 0xA1..0xBF

        private val UNICODE_MATH = listOf(
            0xD7,
            0xF7
        )

        /**
         * All codes of special characters included in Basic Latin and Latin-1 Supplement,
         * including the multiplication and division signs.
         */
        private val SPECIAL_CHAR_CODES = listOf(
            UNICODE_ASCII_PUNCTUATION_AND_SYMBOLS,
            UNICODE_LATIN_1_PUNCTUATION_AND_SYMBOLS,
            UNICODE_MATH
        ).flatten()
    }
}
