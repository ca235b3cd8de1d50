@file:JvmName("AuthorizationClientInternalExtensions")

package com.intuit.iip.common.util.extensions

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.intuit.iip.accountinfo.model.AccountInfo
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import okhttp3.Request

/**
 * Asks the access server whether the signed-in user meets [targetAAL] and the named policies.
 */
fun AuthorizationClientInternal.checkAuthComplianceAsyncInternal(
    targetAAL: Int?,
    policyNames: List<String>?,
    completionHandler: CheckAuthComplianceCompletionHandler
) = runInBackground({
    val request = AccessService.CheckAuthComplianceRequest(targetAAL, policyNames.orEmpty().map { Policy(it, null) })
    httpClientInternal.accessService.checkAuthCompliance(request).await().isCompliant
}) { isCompliant, error ->
    if (isCompliant != null) completionHandler.checkAuthComplianceCompleted(isCompliant)
    else completionHandler.checkAuthComplianceFailed(error!!)
}

/**
 * The signed-in user as the account info shows it: the stored full name (without one, the default
 * title), the username (else the e-mail address) as identifier, and the first letter of either;
 * none of them once the user has signed out.
 */
val AuthorizationClientInternal.userInfoInternal: AccountInfo
    get() {
        // A signed-out user's kept name and username are not shown: the default title stands alone.
        val signedIn = authorizationStateInternal != AuthorizationState.SIGNED_OUT
        val fullName = listOfNotNull(secureDataInternal.firstName, secureDataInternal.lastName).filter { signedIn && it.isNotBlank() }.joinToString(" ")
        val identifier = (secureDataInternal.username ?: secureDataInternal.primaryEmailAddress)?.takeIf { signedIn }
        return AccountInfo(
            fullName.ifBlank { identifier.orEmpty() }.take(1).uppercase().ifEmpty { null },
            fullName.ifBlank { contextInternal.getString(R.string.authclient_account_info_default_title) },
            identifier
        )
    }

/**
 * Reads the signed-in user's profile from the accounts server (GET v1/users/me), stores the name
 * and e-mail address, then calls [completion] on the main thread, also when the fetch failed.
 */
fun AuthorizationClientInternal.fetchUserInfoAsyncInternal(completion: () -> Unit) = runInBackground({
    val request = Request.Builder()
        .url(httpClientInternal.baseUrl(configurationUtilInternal.getAccountsServerBaseUrl()) + "v1/users/me")
        .header("Authorization", checkAuthorizationInternal().webRequestAuthorizationHeaders.getValue("Authorization"))
        .build()
    val user = Gson().fromJson(httpClientInternal.execute(request), JsonObject::class.java)
    val fullName = user.getAsJsonArray("fullName")?.firstOrNull()?.asJsonObject
    val email = user.get("email")?.let { if (it.isJsonObject) it.asJsonObject.get("address") else it }
    secureDataInternal.transactionBlocking {
        firstName = fullName?.get("givenName")?.asString
        lastName = fullName?.get("surName")?.asString
        primaryEmailAddress = email?.asString
    }
}) { _, _ -> completion() }
