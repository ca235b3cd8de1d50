/*
 * Extended rule that rejects a password containing the user id supplied at initialization,
 * ignoring case.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Extended

internal class UserIdInPasswordRule : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Extended

    override fun isValid(validationContext: ValidationContext): Boolean =
        if (validationContext.passwordEntered.isNotEmpty() && !validationContext.validUserId.isNullOrBlank()) {
            !validationContext.passwordEntered.contains(validationContext.validUserId, ignoreCase = true)
        } else {
            true
        }
}
