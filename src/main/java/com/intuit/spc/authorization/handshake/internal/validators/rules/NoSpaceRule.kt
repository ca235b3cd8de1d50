/*
 * Rejects a password that holds an ordinary space or a no-break space. An empty password passes,
 * and other whitespace such as a tab is not checked by this rule.
 */
package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext

/**
 * The password does not contain spaces.
 */
internal class NoSpaceRule(context: Context) : BaseValidationRule() {

    override val ruleType: ValidationRuleType = ValidationRuleType.Extended

    override val ruleMessage: String = context.getString(R.string.sign_up_passcode_no_space)

    /**
     * Only U+0020 and U+00A0 are compared.
     */
    override fun isValid(validationContext: ValidationContext): Boolean =
        validationContext.passwordEntered.none { it == ' ' || it == '\u00a0' }
}
