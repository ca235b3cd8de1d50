package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext

/**
 * The password does not exceed the maximum char limit.
 *
 * @param maxLength The [Int] max char length
 */
internal class MaxLengthRule(
    private val maxLength: Int,
    context: Context
) : BaseValidationRule() {

    override val ruleType: ValidationRuleType = ValidationRuleType.Extended

    override val ruleMessage: String =
        context.getString(R.string.sign_up_passcode_max_length).format(maxLength)

    /**
     * Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as two. A
     * password of exactly maxLength passes.
     */
    override fun isValid(validationContext: ValidationContext): Boolean =
        validationContext.passwordEntered.length <= maxLength
}
