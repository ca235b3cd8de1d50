/*
 * Extended rule that allows only printable Basic Latin characters and the Latin-1 Supplement
 * block.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Extended

internal class ValidCharactersRule : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Extended

    override fun isValid(validationContext: ValidationContext): Boolean {
        // Returns false at the first character outside both ranges, so an empty password passes.
        for (character in validationContext.passwordEntered) {
            if (!UNICODE_BASIC_LATIN.contains(character) &&
                !UNICODE_LATIN_1_SUPPLEMENT.contains(character)
            ) {
                return false
            }
        }
        return true
    }

    companion object {
        /**
         * Covers printable ASCII from space to tilde, so tab and newline fall outside. The second
         * range covers 0xA0 to 0xFF, so 'é' passes but '€' (U+20AC) fails.
         */
        private val UNICODE_BASIC_LATIN = ' '..'~'
        private val UNICODE_LATIN_1_SUPPLEMENT = '\u00A0'..'\u00FF'
    }
}
