/*
 * Passes only when every character lies in U+0020..U+007E or U+00A0..U+00FF, so an empty password
 * passes and control characters fail.
 */
package com.intuit.spc.authorization.handshake.internal.validators.rules

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.validators.PasswordValidator.ValidationContext

/**
 * The password can only contains valid Basic Latin and
 * Latin-1 Supplement characters.
 */
internal class ValidCharactersRule(context: Context) : BaseValidationRule() {

    override val ruleType: ValidationRuleType = ValidationRuleType.Extended

    override val ruleMessage: String = context.getString(R.string.sign_up_passcode_latin)

    override fun isValid(validationContext: ValidationContext): Boolean =
        validationContext.passwordEntered.all { character ->
            character in UNICODE_BASIC_LATIN ||
                character in UNICODE_LATIN_1_SUPPLEMENT
        }

    companion object {

        /**
         * Spaces are allowed here, and NoSpaceRule rejects them separately. Characters outside
         * both ranges, such as 'ł' or either half of an emoji surrogate pair, fail.
         */
        private val UNICODE_BASIC_LATIN = '\u0020'..'\u007E'

        private val UNICODE_LATIN_1_SUPPLEMENT = '\u00A0'..'\u00FF'
    }
}
