package com.intuit.spc.authorization.handshake.internal.http.requests

import com.google.gson.Gson
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.transactions.updateuser.UpdateUserCompletionHandler
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Changes the signed-in user's account at the accounts server (PUT v1/users/me); only the given
 * values are sent. A password change needs the current password.
 */
fun updateUserAsync(
    httpClient: HttpClient,
    username: String?,
    currentPassword: String?,
    newPassword: String?,
    emailAddress: String?,
    phoneNumber: String?,
    fullName: String?,
    password: String?,
    completionHandler: UpdateUserCompletionHandler
) {
    val client = httpClient.authorizationClient
    client.runInBackground({
        val changes = mapOf(
            "username" to username,
            "currentPassword" to currentPassword,
            "newPassword" to newPassword,
            "email" to emailAddress,
            "phone" to phoneNumber,
            "fullName" to fullName,
            "password" to password
        ).filterValues { it != null }
        val request = Request.Builder()
            .url(httpClient.baseUrl(client.configurationUtilInternal.getAccountsServerBaseUrl()) + "v1/users/me")
            .header("Authorization", client.checkAuthorizationInternal().webRequestAuthorizationHeaders.getValue("Authorization"))
            .put(Gson().toJson(changes).toRequestBody(JSON_MEDIA_TYPE))
            .build()
        httpClient.execute(request, IUSServiceErrorResponse::class.java)
    }) { _, error -> completionHandler.updateUserAsyncCompleted(error) }
}
