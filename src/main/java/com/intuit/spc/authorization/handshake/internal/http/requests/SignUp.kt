package com.intuit.spc.authorization.handshake.internal.http.requests

import com.google.gson.Gson
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.SignUpCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext
import com.intuit.spc.authorization.ui.signin.model.SignInResult
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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
    postUser(httpClient, authorizationClient, mapOf(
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
    ))
}) { _, error -> completionHandler.signUpCompleted(error) }

/** The new account, as the accounts server answers its creation; [challenge] is what its sign-in waits on, if anything. */
class SignUpResponse(val username: String?, val userIdPseudonym: String?) {
    @Transient var challenge: SignInResult.ChallengeRequired? = null
}

/**
 * Creates the account at the accounts server (POST v1/users) and signs the new user in with the
 * same username and password, so the app goes on signed in (or on to the challenge that sign-in waits on).
 */
suspend fun signUp(
    httpClient: HttpClient,
    authorizationClient: AuthorizationClient,
    emailAddress: String?,
    username: String?,
    password: String?,
    securityQuestion: String?,
    securityQuestionAnswer: String?,
    phoneNumber: String?,
    postal: String?,
    countryIso2: String?,
    offeringInfo: Map<String, String>?,
    isTestAccount: Boolean
): SignUpResponse {
    val response = Gson().fromJson(postUser(httpClient, authorizationClient, mapOf(
        "username" to username,
        "password" to password,
        "email" to emailAddress,
        "securityQuestion" to securityQuestion,
        "securityQuestionAnswer" to securityQuestionAnswer,
        "phone" to phoneNumber,
        "postalCode" to postal,
        "country" to countryIso2,
        "offeringInfo" to offeringInfo,
        "testAccount" to isTestAccount
    )), SignUpResponse::class.java)
    response.challenge = httpClient.signIn(authorizationClient, username!!, password!!, null) as? SignInResult.ChallengeRequired
    return response
}

/** Posts the new user's fields that are set; answers the server's body. */
private suspend fun postUser(httpClient: HttpClient, authorizationClient: AuthorizationClient, user: Map<String, Any?>): String {
    if (authorizationClient.isActivationRequiredInternal) activateClient(httpClient)
    val request = Request.Builder()
        .url(httpClient.baseUrl(authorizationClient.configurationUtilInternal.getAccountsServerBaseUrl()) + "v1/users")
        .header("Authorization", httpClient.clientAuthorization())
        .post(Gson().toJson(user.filterValues { it != null }).toRequestBody(JSON_MEDIA_TYPE))
        .build()
    return withContext(Dispatchers.IO) { httpClient.execute(request, IUSServiceErrorResponse::class.java, CaptchaCallingContext.SIGN_UP) }
}
