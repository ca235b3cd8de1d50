/*
 * Stores a corrected phone number through updateUserAsync and turns its completion callback into a
 * suspend call. It passes only the phone number and password, with null for every other field.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.requests.updateUserAsync
import com.intuit.spc.authorization.handshake.internal.transactions.updateuser.UpdateUserCompletionHandler
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.parcelize.Parcelize
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** The corrected phone number goes to the user's account, as in sign-up. */
@Parcelize
class UpdateUserDelegate : UpdateUserInfoDelegate {

    /**
     * Suspends until the completion handler runs. A non-null error is thrown to the caller;
     * otherwise the call returns Unit.
     */
    override suspend fun updatePhoneNumber(authorizationClient: AuthorizationClient, phoneNumber: String, password: String?) =
        suspendCancellableCoroutine { continuation ->
            updateUserAsync(authorizationClient.httpClientInternal, null, null, null, null, phoneNumber, null, password,
                UpdateUserCompletionHandler { error -> if (error != null) continuation.resumeWithException(error) else continuation.resume(Unit) })
        }
}
