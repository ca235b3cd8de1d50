/*
 * Builds the SignUpViewModel for a ViewModelProvider, passing along the authorization client, the
 * metrics context and the sign-up data object it was given.
 */
package com.intuit.spc.authorization.ui.signup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.ui.signup.SignUpDataObject

@Suppress("UNCHECKED_CAST")
internal class SignUpViewModelFactory(
    private val authorizationClient: AuthorizationClient,
    private val metricsContext: MetricsContext,
    private val signUpDataObject: SignUpDataObject
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // As in the form factory, only SignUpViewModel or one of its supertypes passes, which is
        // what makes the later unchecked cast to T hold.
        if(modelClass.isAssignableFrom(SignUpViewModel::class.java)) {
            return SignUpViewModel(
                authorizationClient,
                metricsContext,
                signUpDataObject) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
