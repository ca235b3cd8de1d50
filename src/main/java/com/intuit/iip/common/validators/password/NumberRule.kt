/*
 * Basic rule that passes when the password contains at least one digit.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Basic

internal class NumberRule : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Basic

    /**
     * Compiled once per rule instance, and matches an ASCII digit anywhere, so "abc1" passes while
     * an empty password fails.
     */
    private val digitRegex = Regex("\\d")

    override fun isValid(validationContext: ValidationContext): Boolean =
        digitRegex.containsMatchIn(validationContext.passwordEntered)
}
