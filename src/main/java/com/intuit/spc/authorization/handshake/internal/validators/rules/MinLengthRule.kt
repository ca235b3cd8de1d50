package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext

/**
 * The password is at least the minimum char limit.
 *
 * @param minLength The [Int] min char length
 */
internal class MinLengthRule(
    private val minLength: Int,
    context: Context
) : BaseValidationRule() {

    override val ruleType: ValidationRuleType = ValidationRuleType.Basic

    override val ruleMessage: String =
        context.getString(R.string.sign_up_passcode_min_length).format(minLength)

    /**
     * Inclusive bound: exactly minLength chars passes. An empty password fails whenever minLength
     * is above zero.
     */
    override fun isValid(validationContext: ValidationContext): Boolean =
        validationContext.passwordEntered.length >= minLength
}
