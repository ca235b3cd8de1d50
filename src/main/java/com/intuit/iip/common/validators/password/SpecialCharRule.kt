/*
 * Basic rule that passes when the password holds at least one character from a fixed set of ASCII
 * and Latin-1 punctuation, symbol and math code points.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Basic

internal class SpecialCharRule : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Basic

    override fun isValid(validationContext: ValidationContext): Boolean {
        for (character in validationContext.passwordEntered) {
            // Returns on the first match, and an empty password fails.
            if (SPECIAL_CHAR_CODES.contains(character.code)) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * These ranges skip digits and letters, so '!' (0x21) counts and 'A' (0x41) does not.
         */
        private val UNICODE_ASCII_PUNCTUATION_AND_SYMBOLS = listOf(
            (0x21..0x2F),
            (0x3A..0x40),
            (0x5B..0x60),
            (0x7B..0x7E),
        ).flatten()
        private val UNICODE_LATIN_1_PUNCTUATION_AND_SYMBOLS = 0xA1..0xBF
        private val UNICODE_MATH = listOf(0xD7, 0xF7)
        /**
         * The combined list is searched linearly for each character. The Latin-1 range and the two
         * math codes extend the set beyond ASCII.
         */
        private val SPECIAL_CHAR_CODES = listOf(
            UNICODE_ASCII_PUNCTUATION_AND_SYMBOLS,
            UNICODE_LATIN_1_PUNCTUATION_AND_SYMBOLS,
            UNICODE_MATH,
        ).flatten()
    }
}
