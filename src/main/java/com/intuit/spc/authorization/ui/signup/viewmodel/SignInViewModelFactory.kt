/*
 * Gives a ViewModelProvider a SignInViewModel built from the client, the username and password, an
 * optional migration context and a metrics context, all captured when the factory is made.
 */
package com.intuit.spc.authorization.ui.signup.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.migration.MigrationContext
import com.intuit.spc.authorization.ui.signin.viewmodel.SignInViewModel

internal class SignInViewModelFactory(
    private val authorizationClient: AuthorizationClient,
    private val username: String,
    private val password: String,
    private val migrationContext: MigrationContext?,
    private val metricsContext: MetricsContext
) : ViewModelProvider.Factory {
    /**
     * Serves any requested class that SignInViewModel can be assigned to, building a new instance
     * each time; any other class throws IllegalArgumentException.
     */
    public override fun <T : ViewModel> create(modelClass: Class<T>): T =
        if (modelClass.isAssignableFrom(SignInViewModel::class.java)) {
            // The cast is unchecked because T is erased at runtime, and the isAssignableFrom test
            // above guards it.
            @Suppress("UNCHECKED_CAST")
            SignInViewModel(authorizationClient, username, password, migrationContext, metricsContext) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
}
