/*
 * Supplies ViewModelProvider with an AccountInfoWebViewModel built from the base URL, HTTP client,
 * offering and optional realm.
 */
package com.intuit.iip.accountinfo.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.handshake.internal.http.HttpClient

class AccountInfoWebViewModelFactory(
    private val accountInfoUrl: String,
    private val httpClient: HttpClient,
    private val offeringId: String,
    private val realmId: String? = null) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // It accepts AccountInfoWebViewModel or a supertype; any other class gets
        // IllegalArgumentException. A realm left at its default null means the page URL carries no
        // realm parameter.
        if (modelClass.isAssignableFrom(AccountInfoWebViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AccountInfoWebViewModel(accountInfoUrl, httpClient, offeringId, realmId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
