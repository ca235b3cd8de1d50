/*
 * Validates an email address through an HTTP request and publishes each result on
 * emailValidateResultLiveEvent. Before validating, it fetches a client-credentials access token
 * and caches it. Each validateEmail call runs in viewModelScope and cancels an earlier call that
 * is still active, so only the latest address keeps running. The token and its expiry second are
 * shared across calls, and the token is refetched only when that expiry is zero or past.
 */
package com.intuit.iip.common.validators

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.requestAccessTokenWithClientCredentials
import com.intuit.spc.authorization.handshake.internal.http.requests.ValidateEmail
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ValidatorViewModel(
    private val httpClient: HttpClient,
) : ViewModel() {
    val emailValidateResultLiveEvent: LiveEvent<AccountsService.ValidateEmailResult> = LiveEvent()
    private lateinit var accessTokenResponse: AuthorizationService.AccessTokenResponse
    /**
     * Epoch second after which the cached token is refetched. Zero means no token has been fetched
     * yet, which also keeps the lateinit token from being read before it is assigned.
     */
    private var requestTokenExpireAtTimeInSeconds: Long = 0L
    private var validateEmailJob: Job? = null

    fun validateEmail(emailAddress: String) {
        if (validateEmailJob?.isActive == true) {
            validateEmailJob?.cancel()
        }
        validateEmailJob = viewModelScope.launch {
            try {
                // For example, expiresIn 3600 received at second 1000 gives 4600, and a call at
                // second 4601 fetches a new token.
                if (isRequestAccessTokenExpired()) {
                    accessTokenResponse = requestAccessTokenWithClientCredentials(
                        httpClient = httpClient,
                    )
                    // calculate the time at which the token will expire in seconds
                    requestTokenExpireAtTimeInSeconds = accessTokenResponse.expiresIn +
                        System.currentTimeMillis() / 1000
                }

                emailValidateResultLiveEvent.postValue(
                    ValidateEmail.validateEmail(
                        httpClient,
                        emailAddress,
                        accessTokenResponse.accessToken,
                    ),
                )
            } catch (exception: Exception) {
                // If the token fetch or the validation fails, nothing is posted. A failed token
                // request leaves the expiry as it was, so the next call tries again.
                Logger.getInstance().logDebug("Unable to validate email address")
            }
        }
    }

    private fun isRequestAccessTokenExpired(): Boolean =
        requestTokenExpireAtTimeInSeconds == 0L ||
            System.currentTimeMillis() / 1000 > requestTokenExpireAtTimeInSeconds
}
