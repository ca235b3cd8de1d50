/*
 * Supplies ViewModelProvider with an AccountInfoViewModel built around the given authorization
 * client.
 */
package com.intuit.iip.accountinfo.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.AuthorizationClient

class AccountInfoViewModelFactory(private val authorizationClient: AuthorizationClient) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check also accepts supertypes such as ViewModel, which keeps the unchecked cast
        // valid; any other class throws.
        if (modelClass.isAssignableFrom(AccountInfoViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AccountInfoViewModel(authorizationClient) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
