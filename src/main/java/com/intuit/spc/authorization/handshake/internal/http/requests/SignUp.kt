package com.intuit.spc.authorization.handshake.internal.http.requests

import com.google.gson.Gson
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.SignUpCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

/**
 * Creates an account at the accounts server (POST v1/users), on behalf of the activated client.
 */
fun signUpAsync(
    httpClient: HttpClient,
    authorizationClient: AuthorizationClient,
    emailAddress: String,
    username: String,
    password: String,
    securityQuestion: String?,
    securityQuestionAnswer: String?,
    firstName: String?,
    lastName: String?,
    phoneNumber: String?,
    offeringInfo: Map<String, String>?,
    isTestAccount: Boolean,
    completionHandler: SignUpCompletionHandler
) = authorizationClient.runInBackground({
    if (authorizationClient.isActivationRequiredInternal) activateClient(httpClient)
    val user = mapOf(
        "username" to username,
        "password" to password,
        "email" to emailAddress,
        "securityQuestion" to securityQuestion,
        "securityQuestionAnswer" to securityQuestionAnswer,
        "firstName" to firstName,
        "lastName" to lastName,
        "phone" to phoneNumber,
        "offeringInfo" to offeringInfo,
        "testAccount" to isTestAccount
    ).filterValues { it != null }
    val request = Request.Builder()
        .url(httpClient.baseUrl(authorizationClient.configurationUtilInternal.getAccountsServerBaseUrl()) + "v1/users")
        .header("Authorization", httpClient.clientAuthorization())
        .post(Gson().toJson(user).toRequestBody(JSON_MEDIA_TYPE))
        .build()
    httpClient.execute(request)
}) { _, error -> completionHandler.signUpCompleted(error) }
