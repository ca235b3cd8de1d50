/*
 * Builds a ValidatorViewModel for a ViewModelProvider, passing in the HttpClient it was given.
 */
package com.intuit.iip.common.validators

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.intuit.spc.authorization.handshake.internal.http.HttpClient

@Suppress("UNCHECKED_CAST")
internal class ValidatorViewModelFactory(
    private val httpClient: HttpClient,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts only classes assignable from ValidatorViewModel and throws for any other, so the
        // unchecked cast below holds.
        if (!modelClass.isAssignableFrom(ValidatorViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        return ValidatorViewModel(httpClient) as T
    }
}
