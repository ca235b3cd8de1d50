package com.intuit.spc.authorization.handshake.internal.http.requests

import com.google.gson.Gson
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** One of the accounts a sign-in's identifier names: its user and when it was last used (epoch milliseconds). */
internal class SelectableAccount(val user: User?, val usage: Usage?) {
    class User(val userId: String?, val username: String?)
    class Usage(val lastAccessTimestamp: Long?)
}

/**
 * The accounts that share the identifier of the sign-in waiting on a SELECT_ACCOUNT challenge
 * (POST v1/users/me/select_accounts, for the sign-in's auth context id).
 */
internal suspend fun HttpClient.selectAccounts(): List<SelectableAccount> = withContext(Dispatchers.IO) {
    val request = Request.Builder()
        .url(baseUrl(authorizationClient.configurationUtilInternal.getAccountsServerBaseUrl()) + "v1/users/me/select_accounts")
        .header("Authorization", "Bearer " + requestAccessTokenWithClientCredentials().accessToken)
        .header("intuit_auth_context_id", authProvider.getAuthContextId().orEmpty())
        .post(Gson().toJson(mapOf("flow" to "user-sign-in")).toRequestBody(JSON_MEDIA_TYPE))
        .build()
    Gson().fromJson(execute(request, IUSServiceErrorResponse::class.java), Array<SelectableAccount>::class.java).toList()
}
