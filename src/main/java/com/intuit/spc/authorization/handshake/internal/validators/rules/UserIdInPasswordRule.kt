/*
 * Fails when the password contains the validated user ID, ignoring case. Like the reverse check,
 * it sets the email or ID message inside isValid, so ruleMessage should be read after calling it.
 */
package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext

/**
 * The password does not contain the user ID or email.
 */
internal class UserIdInPasswordRule(private val context: Context) : BaseValidationRule() {

    private var userIdOrEmailMessage = ""

    override val ruleType: ValidationRuleType = ValidationRuleType.Extended

    override val ruleMessage: String
        get() = userIdOrEmailMessage

    override fun isValid(validationContext: ValidationContext): Boolean = with(validationContext) {
        userIdOrEmailMessage = when (emailAddressIsUserId) {
            true -> context.getString(R.string.sign_up_passcode_contains_email)
            false -> context.getString(R.string.sign_up_passcode_contains_id)
        }

        // An empty password always passes, as does a null or blank validUserId. Example: the ID
        // "jdoe" with the password "xJDOE9!" fails.
        if (passwordEntered.isNotEmpty()) {
            validUserId.isNullOrBlank() || passwordEntered.contains(validUserId, ignoreCase = true).not()
        } else {
            true
        }
    }
}
