package com.intuit.spc.authorization.handshake.internal.http.requests

import com.google.gson.Gson
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.RecordContactInfoStatusAction
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Records the user's answer to the welcome-back screen at the accounts server (POST
 * v1/users/me/record_contact_info_status): [action], with the contact details confirmed or
 * changed; only the given values are sent. A change may need the user's [password].
 */
internal suspend fun HttpClient.recordContactInfoStatus(
    action: RecordContactInfoStatusAction,
    email: String? = null,
    firstName: String? = null,
    lastName: String? = null,
    phoneNumber: String? = null,
    password: String? = null
) = withContext(Dispatchers.IO) {
    val client = authorizationClient
    val body = mapOf(
        "action" to action.name,
        "email" to email,
        "firstName" to firstName,
        "lastName" to lastName,
        "phone" to phoneNumber,
        "password" to password
    ).filterValues { it != null }
    val request = Request.Builder()
        .url(baseUrl(client.configurationUtilInternal.getAccountsServerBaseUrl()) + "v1/users/me/record_contact_info_status")
        .header("Authorization", client.checkAuthorizationInternal().webRequestAuthorizationHeaders.getValue("Authorization"))
        .post(Gson().toJson(body).toRequestBody(JSON_MEDIA_TYPE))
        .build()
    execute(request, IUSServiceErrorResponse::class.java)
    Unit
}
