package com.intuit.spc.authorization.handshake.internal.http.requests

import com.google.gson.Gson
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.transactions.updateuser.UpdateUserCompletionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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
    httpClient.authorizationClient.runInBackground({
        sendUpdateUser(httpClient, mapOf(
            "username" to username,
            "currentPassword" to currentPassword,
            "newPassword" to newPassword,
            "email" to emailAddress,
            "phone" to phoneNumber,
            "fullName" to fullName,
            "password" to password
        ))
    }) { _, error -> completionHandler.updateUserAsyncCompleted(error) }
}

/**
 * The same change run by the caller's coroutine (off the main thread): contact info, with the current password when
 * the server asks for it; first and last names go as the full name.
 */
internal suspend fun updateUser(
    httpClient: HttpClient,
    username: String?,
    firstName: String?,
    lastName: String?,
    emailAddress: String?,
    phoneNumber: String?,
    currentPassword: String?
) = withContext(Dispatchers.IO) {
    val fullName = listOfNotNull(firstName, lastName).joinToString(" ").ifEmpty { null }
    sendUpdateUser(httpClient, mapOf("username" to username, "fullName" to fullName, "email" to emailAddress,
        "phone" to phoneNumber, "currentPassword" to currentPassword))
}

private fun sendUpdateUser(httpClient: HttpClient, changes: Map<String, String?>) {
    val client = httpClient.authorizationClient
    val request = Request.Builder()
        .url(httpClient.baseUrl(client.configurationUtilInternal.getAccountsServerBaseUrl()) + "v1/users/me")
        .header("Authorization", client.checkAuthorizationInternal().webRequestAuthorizationHeaders.getValue("Authorization"))
        .put(Gson().toJson(changes.filterValues { it != null }).toRequestBody(JSON_MEDIA_TYPE))
        .build()
    httpClient.execute(request, IUSServiceErrorResponse::class.java)
}
