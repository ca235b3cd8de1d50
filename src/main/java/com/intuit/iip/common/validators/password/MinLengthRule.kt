/*
 * Basic rule that passes when the password has at least minLength characters.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Basic

internal class MinLengthRule(val minLength: Int) : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Basic

    /**
     * A null password becomes empty in the context, so it fails for any positive minLength. With
     * 8, "abcdefg" fails.
     */
    override fun isValid(validationContext: ValidationContext): Boolean =
        validationContext.passwordEntered.length >= minLength
}
