package com.intuit.spc.authorization.ui.challenge.consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.ConsentType

/**
 * Passes the constructor arguments of ConsentChallengeViewModel to ViewModelProvider, which can
 * only build view models that have no arguments.
 */
internal class ConsentChallengeViewModelFactory(
    private val httpClient: HttpClient,
    private val consentType: ConsentType,
    private val sendPostAuthChallengesHeader: Boolean,
    private val metricsContext: MetricsContext
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts a requested class only if ConsentChallengeViewModel can be assigned to it, which
        // keeps the unchecked cast valid; any other class throws.
        if (modelClass.isAssignableFrom(ConsentChallengeViewModel::class.java)) {
            return ConsentChallengeViewModel(httpClient, consentType, sendPostAuthChallengesHeader, metricsContext) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
