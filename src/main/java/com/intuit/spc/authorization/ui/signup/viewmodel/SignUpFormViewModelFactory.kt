/*
 * Builds the SignUpFormViewModel for a ViewModelProvider, carrying the form's field-visibility
 * flags, phone requirement, minimal-sign-up switch, optional country codes, security questions and
 * three string validators straight into its constructor.
 */
package com.intuit.spc.authorization.ui.signup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.dto.SecurityQuestionMetaData

/**
 * The unchecked cast in create is sound only because the class check above it passes just for
 * SignUpFormViewModel or one of its supertypes.
 */
@Suppress("UNCHECKED_CAST")
internal class SignUpFormViewModelFactory(
    private val showUsername: Boolean,
    private val showConfirmPassword: Boolean,
    private val showConfirmEmail: Boolean,
    private val showPostalCode: Boolean,
    private val showSecurityQuestionAnswer: Boolean,
    private val requirePhoneNumber: Boolean,
    private val isMinimalSignUp: Boolean,
    private val countryCodes: List<String>?,
    private val securityQuestions: List<SecurityQuestionMetaData>,
    private val usernameValidator: (username: String) -> Boolean,
    private val emailAddressValidator: (emailAddress: String) -> Boolean,
    private val securityAnswerValidator: (securityAnswer: String) -> Boolean
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel::class.java still
        // gets a SignUpFormViewModel.
        if(modelClass.isAssignableFrom(SignUpFormViewModel::class.java)) {
            return SignUpFormViewModel(
                showUsername,
                showConfirmPassword,
                showConfirmEmail,
                showPostalCode,
                showSecurityQuestionAnswer,
                requirePhoneNumber,
                isMinimalSignUp,
                countryCodes,
                securityQuestions,
                usernameValidator,
                emailAddressValidator,
                securityAnswerValidator
            ) as T
        }

        // Any class that SignUpFormViewModel cannot be assigned to, such as an unrelated ViewModel
        // subclass, ends here instead of being returned with the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
