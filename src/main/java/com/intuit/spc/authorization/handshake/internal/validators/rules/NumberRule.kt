/*
 * Passes a password once a regex search finds at least one digit anywhere in it, so an empty
 * password fails.
 */
package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext

/**
 * The password contains at least one number.
 */
internal class NumberRule(context: Context) : BaseValidationRule() {

    override val ruleType: ValidationRuleType = ValidationRuleType.Basic

    override val ruleMessage: String = context.getString(R.string.sign_up_passcode_number)

    /**
     * The regex is compiled once per rule instance, and without Unicode flags \d matches only the
     * ASCII digits 0 to 9.
     */
    private val digitRegex = Regex("\\d")

    override fun isValid(validationContext: ValidationContext): Boolean =
        digitRegex.containsMatchIn(validationContext.passwordEntered)
}
