package com.intuit.spc.authorization.handshake.internal.http.requests

import com.google.gson.Gson
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The consents a signed-in user is asked for. */
enum class ConsentType {
    INTUIT_BRANDING,
    MARKETING_PREFERENCES,
    /** Asked by the access server's CONSENT_7216_TY18 sign-in challenge. */
    CONSENT_7216_TY18
}

/**
 * Records the signed-in user's answer to [consentType] for [countryCode] at the access server
 * (POST v1/users/me/consents).
 */
internal suspend fun collectConsent(
    httpClient: HttpClient,
    consentType: ConsentType,
    countryCode: String,
    consented: Boolean,
    sendPostAuthChallengesHeader: Boolean = false
) = withContext(Dispatchers.IO) {
    val client = httpClient.authorizationClient
    val body = mapOf("consentType" to consentType.name, "country" to countryCode, "consented" to consented)
    val request = Request.Builder()
        .url(httpClient.baseUrl(client.configurationUtilInternal.getAccessServerBaseUrl()) + "v1/users/me/consents")
        .header("Authorization", "Bearer ${client.secureDataInternal.accessToken}")
        .apply { if (sendPostAuthChallengesHeader) header("intuit_accept_authchallenge", "post_auth_challenges") }
        .post(Gson().toJson(body).toRequestBody(JSON_MEDIA_TYPE))
        .build()
    httpClient.execute(request, IUSServiceErrorResponse::class.java)
    Unit
}

/** [collectConsent] as the sign-up flow makes it, after the account is created and signed in. */
internal suspend fun collectConsentAsync(httpClient: HttpClient, consentType: ConsentType, countryCode: String, consented: Boolean) =
    collectConsent(httpClient, consentType, countryCode, consented)
