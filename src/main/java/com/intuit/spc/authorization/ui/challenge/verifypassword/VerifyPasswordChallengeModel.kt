/*
 * Checks a password as a sign-in challenge code by turning the callback-based authorization client
 * into a suspending call. verifyPasswordAsync suspends until one of the handler's two callbacks
 * resumes it. The block's value or exception is delivered as an AsyncResult to observers of
 * onVerifyPasswordComplete. A passed check becomes either Success or PasswordUpdateRequired, which
 * carries the entered password.
 */
package com.intuit.spc.authorization.ui.challenge.verifypassword

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask
import com.intuit.spc.authorization.ui.async.AsyncResult
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import com.intuit.iip.common.LiveEvent
import com.intuit.spc.authorization.ui.async.launchForAsyncResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class VerifyPasswordChallengeModel : CoroutineScopeViewModel() {

    /**
     * Value 'true' if the password was validated successfully, 'false' otherwise.
     */
    var isPasswordValid = false

    val onVerifyPasswordComplete = LiveEvent<AsyncResult<VerifyPasswordResult>>()

    fun verifyPasswordAsync(authClient: AuthorizationClient, password: String): Job {
        return launchForAsyncResult(onVerifyPasswordComplete) {
            // The block completes only when a callback resumes this continuation; if neither
            // callback ever fires, the coroutine stays suspended until its Job is cancelled.
            suspendCancellableCoroutine { continuation ->
                authClient.verifySignInChallengeCodeAsync(
                    password,
                    BaseMFATransaction.ChallengeType.PASSWORD,
                    object : VerifySignInChallengeCodeCompletionHandler {
                        override fun verifySignInChallengeCodePassed(result: VerifySignInChallengeCodeAsyncTask.Result?) {
                            // Skipping the resume once the Job is cancelled makes a callback that
                            // arrives after cancellation a no-op.
                            if (!continuation.isCancelled) {
                                // Only an explicit true counts as needing an update; a null result
                                // or a false or null flag falls through to Success.
                                if (result?.updatePasswordRequired == true) {
                                    continuation.resume(
                                        VerifyPasswordResult.PasswordUpdateRequired(
                                            password
                                        )
                                    )
                                } else {
                                    continuation.resume(VerifyPasswordResult.Success)
                                }
                            }
                        }

                        override fun verifySignInChallengeCodeFailed(result: VerifySignInChallengeCodeAsyncTask.Result?) {
                            if (!continuation.isCancelled) {
                                // Failure reaches observers as a thrown exception; when the result
                                // carries no error, a generic Exception is used, so a failed check
                                // is never resumed as a value.
                                continuation.resumeWithException(
                                    result?.error ?: Exception("VerifyPassword failed with no result")
                                )
                            }
                        }
                    },
                    forSwitchAuthMechs = false,
                    stepUpFlow = false
                )
            }
        }
    }
}
