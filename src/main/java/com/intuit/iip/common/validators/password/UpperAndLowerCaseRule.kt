/*
 * Basic rule that requires the password to contain both letter cases.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Basic
import java.util.Locale

internal class UpperAndLowerCaseRule : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Basic

    override fun isValid(validationContext: ValidationContext): Boolean =
        validationContext.passwordEntered.run {
            // Needs at least one character that lowercasing changes and one that uppercasing
            // changes, using the default locale. "Abc" passes, while "abc" and "123" fail.
            this != lowercase(Locale.getDefault()) && this != uppercase(Locale.getDefault())
        }
}
