/*
 * Runs a sign-in request on the view model's coroutine scope and reports progress through four
 * one-shot events: started, completed, challenge required and failed. Screens observe these events
 * and call signIn. Each call launches a new job that sends the username, password and migration
 * context fixed at construction.
 */
package com.intuit.spc.authorization.ui.signin.viewmodel

import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.handshake.internal.http.requests.signIn
import com.intuit.spc.authorization.migration.MigrationContext
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.spc.authorization.ui.signin.model.SignInResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SignInViewModel(
    private val authorizationClient: AuthorizationClient,
    private val username: String,
    private val password: String,
    private val migrationContext: MigrationContext?,
    private val metricsContext: MetricsContext
) : CoroutineScopeViewModel() {

    val signInStartedEvent = LiveEvent<Unit>()
    val signInCompletedEvent = LiveEvent<SignInResult.Completed>()
    val signInChallengeRequiredEvent = LiveEvent<SignInResult.ChallengeRequired>()
    val signInFailedEvent = LiveEvent<Exception>()

    /**
     * Returns the launched Job so the caller can cancel it or wait for it.
     */
    fun signIn(): Job {
        return launch {
            try {
                // Posted before the network call so observers can show progress while the request
                // runs.
                signInStartedEvent.postValue(Unit)
                val signInResult = authorizationClient.httpClientInternal.signIn(
                    authorizationClient,
                    username,
                    password,
                    migrationContext
                )

                // Each result type is routed to its own event, so observers of one outcome never
                // receive the other.
                if (signInResult is SignInResult.ChallengeRequired) {
                    signInChallengeRequiredEvent.postValue(signInResult)
                }

                if (signInResult is SignInResult.Completed) {
                    signInCompletedEvent.postValue(signInResult)
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (signInFailure: Exception) {
                // Cancelling the Job throws a CancellationException, which is rethrown above, so
                // it is not reported here.
                signInFailedEvent.postValue(signInFailure)
                // A failure is both shown to observers and reported to metrics under
                // SIGN_IN_FAILURE.
                metricsContext.broadcastError(
                    MetricsEventName.SIGN_IN_FAILURE,
                    "Sign In",
                    signInFailure
                )
            }
        }
    }
}
