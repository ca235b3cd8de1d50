/*
 * Extended rule that rejects passwords containing a plain space or a no-break space.
 */
package com.intuit.iip.common.validators.password

import com.intuit.iip.common.validators.password.PasswordValidator.ValidationContext
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType
import com.intuit.iip.common.validators.password.ValidationRule.ValidationRuleType.Extended

internal class NoSpaceRule : ValidationRule() {
    override val ruleType: ValidationRuleType
        get() = Extended

    /**
     * Only these two characters are checked here. Tabs and newlines still fail
     * ValidCharactersRule, because they fall below its ranges.
     */
    override fun isValid(validationContext: ValidationContext): Boolean =
        !validationContext.passwordEntered.contains(' ') && !validationContext.passwordEntered.contains('\u00A0')
}
