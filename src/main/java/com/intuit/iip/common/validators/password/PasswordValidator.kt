package com.intuit.iip.common.validators.password

import java.text.Normalizer

internal class PasswordValidator {
    /**
     * Every rule must pass. all() stops at the first failure, so order changes which rules run but
     * never the result.
     */
    val validationRules: List<ValidationRule> = listOf(
        MinLengthRule(MIN_PASSWORD_LENGTH),
        UpperAndLowerCaseRule(),
        NumberRule(),
        SpecialCharRule(),
        MaxLengthRule(MAX_PASSWORD_LENGTH),
        ValidCharactersRule(),
        NoSpaceRule(),
        PasswordInUserIdRule(),
        UserIdInPasswordRule(),
    )

    /**
     * The password to be validated does not have to be NFC normalized.
     * All strings in the validationContext will be put in NFC normal form by the validator.
     * @param validationContext The user id, entered user id, and entered password
     * @return Whether the password is valid or not
     */
    fun isValid(validationContext: ValidationContext): Boolean =
        validationRules.all { it.isValid(validationContext) }

    /**
     * @property validUserId User id provided at initialization. Can be null or empty
     * @property userIdEntered User id entered. Can be null
     * @property passwordEntered Password entered
     */
    internal class ValidationContext(
        passwordEntered: String?,
        validUserId: String?,
        userIdEntered: String?,
    ) {
        /**
         * A null password becomes empty, so rules never see null. Both user ids stay nullable.
         */
        val passwordEntered: String = passwordEntered?.getNfcNormalized().orEmpty()

        val validUserId: String? = validUserId?.getNfcNormalized()

        val userIdEntered: String? = userIdEntered?.getNfcNormalized()

        /**
         * NFC composes sequences, e.g. "e" plus a combining acute becomes one char é. Length and
         * range checks then count the composed form.
         */
        private fun String.getNfcNormalized(): String =
            Normalizer.normalize(this, Normalizer.Form.NFC)
    }

    companion object {
        /**
         * Both bounds are inclusive. PasswordInUserIdRule also relies on the minimum.
         */
        const val MIN_PASSWORD_LENGTH = 8
        const val MAX_PASSWORD_LENGTH = 32
    }
}
