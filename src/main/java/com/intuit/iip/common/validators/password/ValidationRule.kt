package com.intuit.iip.common.validators.password

/**
 * Each concrete rule is a subtype of this sealed class, so every rule is declared in this package.
 */
internal sealed class ValidationRule {

    enum class ValidationRuleType {
        Basic,
        Extended
    }

    abstract val ruleType: ValidationRuleType

    val ruleMessage: String = ""

    /**
     * Determine whether or not the validation criteria is met.
     */
    abstract fun isValid(validationContext: PasswordValidator.ValidationContext): Boolean
}
