/*
 * Builds SelectAccountChallengeViewModel for a ViewModelProvider, passing along the auth client,
 * HTTP client, optional exclusion filter and metrics context it was given. create makes a new
 * instance each time it is called.
 */
package com.intuit.spc.authorization.ui.challenge.selectaccount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import java.lang.IllegalArgumentException

internal class SelectAccountChallengeViewModelFactory(
    private val authClient: AuthorizationClient,
    private val httpClient: HttpClient,
    private val accountExclusionFilter: AccountFilter?,
    private val metricsContext: MetricsContext
): ViewModelProvider.Factory {
    /**
     * The cast is unchecked, but the isAssignableFrom test only lets it run when T can hold this
     * view model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SelectAccountChallengeViewModel::class.java)) {
            return SelectAccountChallengeViewModel(authClient, httpClient, accountExclusionFilter, metricsContext) as T
        } else {
            // A request for any other view model class fails here.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
