/*
 * Checks one phone number against the access server and reports through the completion handler,
 * not a return value. A client-credentials token comes first, then a plain OkHttp GET runs on the
 * IO dispatcher, and only its status code is read; use closes the response.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.CheckAccountAvailabilityCompletionHandler
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.net.URLEncoder

/**
 * Asks the access server whether [phoneNumber] already belongs to an account, with a
 * client-credentials token: 200 means it does, 499 (user not found) that it is free.
 */
internal suspend fun checkAccountAvailabilityForPhoneNumberAsync(
    httpClient: HttpClient,
    phoneNumber: String,
    completionHandler: CheckAccountAvailabilityCompletionHandler
) {
    val available = try {
        val accessToken = requestAccessTokenWithClientCredentials(httpClient).accessToken
        val url = httpClient.baseUrl(httpClient.authorizationClient.configurationUtilInternal.getAccessServerBaseUrl()) +
            "v1/users/me?phone=" + URLEncoder.encode(phoneNumber, "utf-8") + "&fields=none"
        val request = Request.Builder().url(url).header("Authorization", "Bearer $accessToken").build()
        // 200 means the number has an account, so it is not available; 499 means it is available.
        // Any other status, like any exception thrown above, reaches the failure callback.
        when (val status = withContext(Dispatchers.IO) { httpClient.okHttpClient.newCall(request).execute().use { it.code } }) {
            200 -> false
            499 -> true
            else -> throw NetworkCommunicationException(status, "Unexpected response checking phone number availability")
        }
    } catch (exception: Exception) {
        // Returning here keeps the success callback from also running.
        return completionHandler.onCheckAccountAvailabilityFailed(exception)
    }
    completionHandler.onCheckAccountAvailabilitySuccess(available)
}
