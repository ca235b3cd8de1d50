/*
 * Exchanges an authorization code for the user's tokens. Callers set the properties,
 * generateRequest builds a form-encoded POST with client basic authorization, and handleResponse
 * parses the JSON reply, stores the tokens through the client and records scopes.
 * rebindRealmIfNeeded reads those scopes, so it has the reply's list only after handleResponse has
 * run.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstokenfromauthcode

import com.google.gson.Gson
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.BasicNameValuePair
import com.intuit.spc.authorization.handshake.internal.URLEncodedUtils
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationTransaction
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenTransaction
import java.net.URL

/**
 * POST oauth2/v1/tokens/bearer trading an authorization code for the user's tokens, which are
 * stored as the signed-in user's ([restrictedMode]: an access token that only serves a password
 * update).
 */
open class RequestAccessTokenFromAuthCodeTransaction(authorizationClient: AuthorizationClient) : BaseAuthorizationTransaction(authorizationClient) {

    var userName: String? = null
    /**
     * A null code is sent as an empty code value rather than left out of the form.
     */
    var authorizationCode: String? = null
    /**
     * When null, the redirect URL from the client configuration is sent instead.
     */
    var redirectUri: String? = null
    var restrictedMode = false
    /**
     * When set, this replaces the server's expiresIn in what is stored; the refresh override below
     * does the same for refreshTokenExpiresIn.
     */
    var accessTokenExpirationOverride: Long? = null
    var refreshTokenExpirationOverride: Long? = null

    /** The scopes the tokens were given. */
    var scopes: List<String>? = null
        private set

    override fun generateRequest(baseUrl: URL): HttpClient.Request {
        val form = listOf(
            BasicNameValuePair("grant_type", "authorization_code"),
            BasicNameValuePair("code", authorizationCode.orEmpty()),
            BasicNameValuePair("redirect_uri", redirectUri ?: authorizationClient.configurationUtilInternal.getRedirectUrl())
        )
        return HttpClient.Request(
            "RequestAccessTokenFromAuthCode",
            URL(baseUrl.toString() + RequestAccessTokenTransaction.TOKENS_PATH),
            HttpClient.Request.Method.POST,
            mapOf(AUTHORIZATION_HEADER to clientBasicAuthorizationHeader, CONTENT_TYPE_HEADER to RequestAccessTokenTransaction.FORM_CONTENT_TYPE),
            URLEncodedUtils.format(form).toByteArray()
        )
    }

    override fun handleResponse(response: HttpClient.Response) {
        // Any status other than 200 is handed to handleResponseError before the body is parsed.
        if (response.statusCode != 200) handleResponseError(response)
        val tokens = Gson().fromJson(response.contentText, AuthorizationService.AccessAndRefreshTokenResponse::class.java)
        // A new response object is stored so that the expiration overrides win over the server's
        // values; the other fields are copied from the reply.
        authorizationClient.storeAccessAndRefreshTokensInternal(
            AuthorizationService.AccessAndRefreshTokenResponse(
                tokens.accessToken,
                tokens.tokenType,
                accessTokenExpirationOverride ?: tokens.expiresIn,
                tokens.refreshToken,
                refreshTokenExpirationOverride ?: tokens.refreshTokenExpiresIn,
                tokens.scope
            ),
            restrictedMode
        )
        // The space-separated scope string is split, so "a b" gives [a, b]; with no scope in the
        // reply the client's scopes are used, which may also be null.
        scopes = tokens.scope?.split(" ") ?: authorizationClient.scopes?.toList()
    }

    /** The same exchange after a FIDO sign-in, whose tokens are never restricted. */
    fun handleResponseForFido(response: HttpClient.Response) {
        restrictedMode = false
        handleResponse(response)
    }

    /** After a FIDO sign-in, binds the new tokens again to the realm the user had chosen, if any. */
    fun rebindRealmIfNeeded() {
        // Refreshes with the scopes kept by handleResponse, and only when a realm id is stored.
        if (authorizationClient.secureData.realmId != null) authorizationClient.refreshAccessTokenInternal(scopes)
    }
}
