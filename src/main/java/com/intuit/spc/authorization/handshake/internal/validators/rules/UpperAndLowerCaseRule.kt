/*
 * Requires at least one character that lowercasing changes and one that uppercasing changes, with
 * case mapping done in the device's default locale.
 */
package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext
import java.util.Locale

/**
 * The password contains at least one upper and one lower case character.
 */
internal class UpperAndLowerCaseRule(context: Context) : BaseValidationRule() {

    override val ruleType: ValidationRuleType = ValidationRuleType.Basic

    override val ruleMessage: String =
        context.getString(R.string.sign_up_passcode_upper_lower)

    override fun isValid(validationContext: ValidationContext): Boolean = with(validationContext) {
        // "aB" passes, but "ab", "AB" and "1234" fail because one of the two conversions leaves
        // them unchanged.
        passwordEntered != passwordEntered.lowercase(Locale.getDefault()) &&
            passwordEntered != passwordEntered.uppercase(Locale.getDefault())
    }
}
