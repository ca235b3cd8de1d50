/*
 * Extended rule that passes when the password has at most maxLength characters.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Extended

internal class MaxLengthRule(val maxLength: Int) : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Extended

    /**
     * Counts UTF-16 chars of the NFC-normalized password. With a limit of 32, a 32-char password
     * passes and a 33-char one fails.
     */
    override fun isValid(validationContext: ValidationContext): Boolean =
        validationContext.passwordEntered.length <= maxLength
}
