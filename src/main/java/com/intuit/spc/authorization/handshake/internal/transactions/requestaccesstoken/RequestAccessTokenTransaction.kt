/*
 * Requests a client-credentials token, sending the client's id and secret as a Basic header with a
 * form body. It parses the JSON answer with Gson and keeps it for the caller. When persisting, it
 * also writes the token and its expiry into secure data in a blocking transaction.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken

import com.google.gson.Gson
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationTransaction
import java.net.URL
import java.util.Date

/**
 * POST oauth2/v1/tokens/bearer with the client's credentials: an access token of the app itself,
 * kept as the client's proxy token unless [persistAccessTokenResponseData] is false.
 */
open class RequestAccessTokenTransaction(authorizationClient: AuthorizationClient) : BaseAuthorizationTransaction(authorizationClient) {

    /**
     * Set this to false before the response is handled to keep the token out of secure data; the
     * parsed answer is still kept.
     */
    var persistAccessTokenResponseData = true

    /** The token's answer (Java callers read it as getRequestAccessTokenResponse()). */
    @get:JvmName("getRequestAccessTokenResponse")
    internal var requestAccessTokenResponse: AuthorizationService.AccessTokenResponse? = null
        private set

    override fun generateRequest(baseUrl: URL): HttpClient.Request = HttpClient.Request(
        "RequestAccessToken",
        URL(baseUrl.toString() + TOKENS_PATH),
        HttpClient.Request.Method.POST,
        mapOf(AUTHORIZATION_HEADER to clientBasicAuthorizationHeader, CONTENT_TYPE_HEADER to FORM_CONTENT_TYPE),
        "grant_type=client_credentials".toByteArray()
    )

    override fun handleResponse(response: HttpClient.Response) {
        // A non-200 status throws through handleResponseError, so the previous response and the
        // stored token stay as they were.
        if (response.statusCode != 200) handleResponseError(response)
        val tokens = Gson().fromJson(response.contentText, AuthorizationService.AccessTokenResponse::class.java)
        requestAccessTokenResponse = tokens
        if (persistAccessTokenResponseData) {
            // Blocks until the data store transaction has run, so the token is stored before
            // handleResponse returns.
            authorizationClient.secureDataInternal.transactionBlocking {
                proxyAccessToken = tokens.accessToken
                // expiresIn counts seconds, so 3600 puts the end 3,600,000 ms after the device
                // clock's time when the response is handled.
                proxyAccessTokenValidEndDateTime = Date(System.currentTimeMillis() + tokens.expiresIn * 1000)
            }
        }
    }

    companion object {
        const val TOKENS_PATH = "oauth2/v1/tokens/bearer"
        const val FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8"
    }
}
