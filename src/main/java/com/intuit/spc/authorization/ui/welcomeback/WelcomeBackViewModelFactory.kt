/*
 * Supplies a ViewModelProvider with WelcomeBackViewModel instances, passing on the stored data
 * object, metrics context, HTTP client, password timer duration and three validators.
 */
package com.intuit.spc.authorization.ui.welcomeback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.handshake.internal.http.HttpClient

internal class WelcomeBackViewModelFactory(
    private val welcomeBackDataObject: WelcomeBackDataObject,
    private val metricsContext: MetricsContext,
    private val httpClient: HttpClient,
    private val passwordTimerDuration: Long,
    private val nameValidator: (name: String) -> Boolean,
    private val emailAddressValidator: (emailAddress: String) -> Boolean,
    private val usernameValidator: (username: String) -> Boolean
) : ViewModelProvider.Factory {
    /**
     * The cast to T cannot be checked at runtime, but it holds because it is reached only when T
     * can hold a WelcomeBackViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for WelcomeBackViewModel or any supertype, such as ViewModel itself, gets a
        // new instance; any other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(WelcomeBackViewModel::class.java)) {
            return WelcomeBackViewModel(
                welcomeBackDataObject,
                metricsContext,
                httpClient,
                passwordTimerDuration,
                nameValidator,
                emailAddressValidator,
                usernameValidator
            ) as T
        } else
            throw IllegalArgumentException("Unknown ViewModel class")
    }

}
