package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.transactions.validateemail.EmailStatusType

/**
 * Asks the accounts server whether an e-mail address looks deliverable (POST
 * v1/validation/emails/validate); only the first verdict of the answer is read.
 */
internal object ValidateEmail {
    suspend fun validateEmail(httpClient: HttpClient, emailAddress: String, accessToken: String): AccountsService.ValidateEmailResult {
        val validation = httpClient.accountsService
            .validateEmail("Bearer $accessToken", AccountsService.ValidateEmailRequest(emailAddress))
            .await().validationResponse?.firstOrNull()
        return AccountsService.ValidateEmailResult(
            EmailStatusType.parse(validation?.statusType),
            validation?.suggested?.takeIf { it.isNotBlank() }
        )
    }
}

/** A client-credentials token, activating the client first if it is not yet. */
internal suspend fun requestAccessTokenWithClientCredentials(httpClient: HttpClient): AuthorizationService.AccessTokenResponse {
    if (httpClient.authorizationClient.isActivationRequiredInternal) activateClient(httpClient)
    return httpClient.requestAccessTokenWithClientCredentials()
}
