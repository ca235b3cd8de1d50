/*
 * Extended rule that rejects a password found, ignoring case, inside the entered user id.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.Companion.MIN_PASSWORD_LENGTH
import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Extended

internal class PasswordInUserIdRule : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Extended

    override fun isValid(validationContext: ValidationContext): Boolean {
        val userIdEntered = validationContext.userIdEntered

        // Passes when no user id was entered or the password is shorter than MIN_PASSWORD_LENGTH,
        // leaving short passwords to MinLengthRule. For example, id "alpha12345x" with password
        // "ALPHA123" (8 chars) fails.
        return userIdEntered.isNullOrBlank() ||
            validationContext.passwordEntered.length < MIN_PASSWORD_LENGTH ||
            !userIdEntered.contains(validationContext.passwordEntered, ignoreCase = true)
    }
}
