package com.intuit.iip.partnerauth

import android.net.Uri
import com.intuit.iip.common.util.extensions.postSignIn
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException

/**
 * Completes a partner sign-in: the response URL the partner redirected to carries the
 * authorization code and the state token of the URL handed out by retrievePartnerSignInUrl; the
 * code is traded for the user's tokens.
 */
fun AuthorizationClient.signInWithPartnerSignInResponseUrlAsyncInternal(
    partnerSignInResponseUrl: String,
    completionHandler: SignInWithPartnerSignInResponseUrlCompletionHandler
) {
    val client = this
    runInBackground({
        val uri = Uri.parse(partnerSignInResponseUrl)
        val state = uri.getQueryParameter("state")
        if (state == null || state != client.lastSignInStateToken) {
            throw IntuitAuthorizationException("Partner sign-in response does not match the sign-in request")
        }
        val code = uri.getQueryParameter("code")
            ?: throw IntuitAuthorizationException(uri.getQueryParameter("error") ?: "Partner sign-in response has no authorization code")
        client.lastSignInStateToken = null
        client.postSignIn(client.httpClientInternal.requestAccessTokenWithAuthorizationCode(code), false, null, null, null, false, null)
    }) { _, error ->
        if (error == null) completionHandler.signInWithPartnerSignInResponseUrlCompleted()
        else completionHandler.signInWithPartnerSignInResponseUrlFailed(error)
    }
}
