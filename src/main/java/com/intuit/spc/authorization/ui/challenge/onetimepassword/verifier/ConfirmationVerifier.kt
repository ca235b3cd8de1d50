package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

import android.os.Parcelable
import com.google.gson.Gson
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.ConfirmationRequestHandler
import com.intuit.spc.authorization.handshake.internal.http.requests.JSON_MEDIA_TYPE
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.transactions.phoneverification.confirmationrequest.ConfirmationRequestAsyncTask
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Checks the code the user typed for the confirmation that was sent. This one confirms the
 * signed-in user's own phone on file (as the sign-up and welcome-back screens ask): the accounts
 * server sends the code (v1/users/me/confirmations, by ConfirmationRequestAsyncTask) and checks it
 * (v1/users/me/confirmations/verify). A subclass confirms another way.
 */
@Parcelize
open class ConfirmationVerifier : Parcelable {

    open val sendsCode: Boolean get() = true

    /** Sends a code to [sender]'s destination; answers the code's length. */
    open suspend fun sendCode(authorizationClient: AuthorizationClient, sender: ConfirmationSender): Int =
        suspendCancellableCoroutine { continuation ->
            val handler = ConfirmationRequestHandler { _, codeLength, error ->
                if (error != null) continuation.resumeWithException(error) else continuation.resume(codeLength)
            }
            ConfirmationRequestAsyncTask(handler).executeTask(ConfirmationRequestAsyncTask.TaskArgs().apply {
                phoneNumber = sender.destination
                challengeType = sender.challengeType
                accountsServerBaseUrl = URL(accountsServerBaseUrl(authorizationClient))
                this.authorizationClient = authorizationClient
                riskProfilingSessionId = authorizationClient.secureDataInternal.sessionId.orEmpty()
            })
        }

    /** Checks [code]; throws when the server refuses it. */
    open suspend fun verifyCode(authorizationClient: AuthorizationClient, sender: ConfirmationSender, code: String): VerifyOneTimePasswordResult =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(accountsServerBaseUrl(authorizationClient) + "v1/users/me/confirmations/verify")
                .header("Authorization", authorizationClient.checkAuthorizationInternal().webRequestAuthorizationHeaders.getValue("Authorization"))
                .post(Gson().toJson(mapOf("channelType" to sender.challengeType.name, "code" to code)).toRequestBody(JSON_MEDIA_TYPE))
                .build()
            authorizationClient.httpClientInternal.execute(request, IUSServiceErrorResponse::class.java)
            VerifyOneTimePasswordResult.Passed
        }

    private fun accountsServerBaseUrl(authorizationClient: AuthorizationClient) =
        authorizationClient.httpClientInternal.baseUrl(authorizationClient.configurationUtilInternal.getAccountsServerBaseUrl())
}
