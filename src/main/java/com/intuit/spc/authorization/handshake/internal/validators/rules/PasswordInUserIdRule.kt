/*
 * Fails when the entered user ID or email contains the password, ignoring case. It picks its
 * message, with email or ID wording, as a side effect of each check.
 */
package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext

/**
 * The preferred email or user ID does not contain the password.
 */
internal class PasswordInUserIdRule(private val context: Context) : BaseValidationRule() {

    /**
     * Only isValid writes this value, so ruleMessage matches a context only after isValid has run
     * for that context.
     */
    private var userIdOrEmailMessage = ""

    override val ruleType: ValidationRuleType = ValidationRuleType.Extended

    override val ruleMessage get() = userIdOrEmailMessage

    override fun isValid(validationContext: ValidationContext): Boolean {
        userIdOrEmailMessage = when (validationContext.emailAddressIsUserId) {
            true -> context.getString(R.string.sign_up_email_contains_passcode)
            false -> context.getString(R.string.sign_up_id_contains_passcode)
        }

        return validationContext.userIdEntered.let { userId ->
            when {
                // A missing or blank user ID has nothing to match, so the rule passes. Example:
                // the ID "XYZpassword1" with the password "PASSWORD1" fails.
                userId.isNullOrBlank() -> true
                // Passwords shorter than 8 characters are not checked against the user ID
                validationContext.passwordEntered.length < 8 -> true
                else -> !userId.contains(validationContext.passwordEntered, ignoreCase = true)
            }
        }
    }
}
