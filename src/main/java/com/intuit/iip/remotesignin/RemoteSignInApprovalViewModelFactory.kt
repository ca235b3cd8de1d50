/*
 * Builds RemoteSignInApprovalViewModel from the API, metrics context, expiry time and polling
 * reference held here, since the ViewModel needs constructor arguments. Requests for any other
 * class throw IllegalArgumentException.
 */
package com.intuit.iip.remotesignin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.analytics.MetricsContext

class RemoteSignInApprovalViewModelFactory(
    private val remoteSignInApprovalApi: RemoteSignInApprovalApi,
    private val metricsContext: MetricsContext,
    private val expireTime: Long,
    private val pollingReference: String
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, which then receives
        // this ViewModel.
        if (modelClass.isAssignableFrom(RemoteSignInApprovalViewModel::class.java)) {
            return RemoteSignInApprovalViewModel(
                remoteSignInApprovalApi,
                metricsContext,
                expireTime,
                pollingReference
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
