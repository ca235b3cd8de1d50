package com.intuit.spc.authorization.handshake.internal.http.requests

import com.google.gson.Gson
import com.intuit.iip.common.util.extensions.deleteDataIfNewUser
import com.intuit.iip.common.util.extensions.postSignIn
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.PasscodeProtectedApplication
import com.intuit.spc.authorization.handshake.SignInViaAccessCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.handshake.internal.security.addUserSignInInfoAsync
import com.intuit.spc.authorization.migration.MigrationContext
import com.intuit.spc.authorization.ui.signin.model.SignInResult
import java.util.UUID

/**
 * Signs the user in with username and password: the access server checks them and issues an
 * authorization code, which the authorization server trades for the user's tokens. A server that
 * asks for challenges (in place of the code, or after it: POST_AUTH_CHALLENGES) ends the call in
 * [SignInResult.ChallengeRequired].
 */
suspend fun HttpClient.signIn(
    authorizationClient: AuthorizationClient,
    username: String,
    password: String,
    migrationContext: MigrationContext?
): SignInResult {
    val httpClient = this
    if (authorizationClient.isActivationRequiredInternal) activateClient(httpClient)
    val scopes = authorizationClient.scopes?.toList()
    val request = AccessService.SignInRequest(
        username,
        password,
        authorizationClient.namespaceId,
        OAuth2CodeRequest(
            clientId = authorizationClient.secureDataInternal.clientId,
            scopes = scopes?.toTypedArray(),
            redirectUri = authorizationClient.configurationUtilInternal.getRedirectUrl(),
            state = UUID.randomUUID().toString()
        )
    )
    val offeringInfo = authorizationClient.offeringInfoInternal?.let { Gson().toJson(it) }
    val response = if (migrationContext == null) {
        httpClient.accessService.signIn(request, httpClient.clientAuthorization(), offeringInfo).await()
    } else {
        httpClient.accessService.migratedUserSignIn(request, migrationContext.acquisitionId, migrationContext.acquisitionNamespace,
            httpClient.clientAuthorization(), offeringInfo).await()
    }
    val authorizationCode = response.oAuth2CodeResponse?.authorizationCode
    val challenges = response.challenges
    if (authorizationCode == null && !challenges.isNullOrEmpty()) {
        // The challenge's answer is sent for this sign-in, named by its auth context id.
        authorizationClient.setAuthContextId(response.authContextId)
        // The challenge's steps read the signing-in user from SecureData (the code check, the contact-info check).
        authorizationClient.deleteDataIfNewUser(username, null, PasscodeProtectedApplication.activityTrackerHack.getActivityReference().get())
        authorizationClient.secureDataInternal.addUserSignInInfoAsync(username, null, null, false, null)
        return SignInResult.ChallengeRequired(challenges, scopes, null)
    }
    val tokens = httpClient.requestAccessTokenWithAuthorizationCode(
        authorizationCode ?: throw IllegalStateException("Sign-in gave neither an authorization code nor a challenge")
    )
    authorizationClient.postSignIn(tokens, false, username, null, null, false, null)
    if (challenges.orEmpty().any { it.type == AuthChallenge.POST_AUTH_CHALLENGES }) {
        // Signed in, with challenges still to meet after it (evaluate_auth, with the new tokens).
        return SignInResult.ChallengeRequired(challenges!!, tokens.scope?.split(" ") ?: scopes, authorizationCode)
    }
    return SignInResult.Completed(response.passwordResetRequired, tokens.scope?.split(" ") ?: scopes, authorizationCode)
}

/**
 * [signIn] off the main thread; [completionHandler] hears of the start on the caller's thread and
 * of the outcome on the main thread.
 */
fun HttpClient.signInAsync(
    authorizationClient: AuthorizationClient,
    username: String,
    password: String,
    migrationContext: MigrationContext?,
    completionHandler: SignInViaAccessCompletionHandler
) {
    completionHandler.signInStarted()
    authorizationClient.runInBackground({ signIn(authorizationClient, username, password, migrationContext) }) { result, error ->
        when (result) {
            is SignInResult.Completed -> completionHandler.signInCompleted(result)
            is SignInResult.ChallengeRequired -> completionHandler.signInChallengeRequired(result)
            null -> completionHandler.signInFailed(error!!)
        }
    }
}
