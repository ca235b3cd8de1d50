/*
 * Verifies a solved sign-in challenge token with the access service, and can authorize that call
 * with a client-credentials bearer token. It works in two phases. First the service call runs, and
 * any IUSServiceException from it is replaced by one carrying a user-facing message. Then the
 * accepted response is handled, and any failure there becomes a VerifySignInChallengeCodeException
 * marked as a valid code. An authorization code in the response is exchanged for tokens and clears
 * the provider's auth context id; without a code, the response's context id is stored instead.
 */
package com.intuit.spc.authorization.handshake.internal.http.requests

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService.VerifySignInChallengeCodeRequest
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService.VerifySignInChallengeCodeResponse
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.VerifyOneTimePasswordResult

/**
 * Verify a sign in challenge was successfully solved
 *
 * @param challengeToken       token of the submitted challenge
 * @param useClientCredentials whether to use client credentials authorization
 * @return verification result
 * @throws [IUSServiceException] rethrown with a user-facing message when the identity service rejects the code.
 * @throws [VerifySignInChallengeCodeException] when an error occurs after the code was accepted.
 */
internal suspend fun HttpClient.verifySignInChallengeCode(
    challengeToken: ChallengeToken,
    useClientCredentials: Boolean
): VerifyOneTimePasswordResult {
    // This is assigned only inside the first try, and its catch always throws, so it is always set
    // by the time the second try reads it.
    var verifySignInChallengeCodeResponse: VerifySignInChallengeCodeResponse

    // The await callback sets this flag from the intuit_requires_evaluation header, matched
    // case-insensitively. It then controls both how tokens are stored and the returned result.
    var requiresEvaluation = false
    try {
        verifySignInChallengeCodeResponse = accessService.verifySignInChallengeCode(
                verifySignInChallengeCodeRequest = VerifySignInChallengeCodeRequest(
                        challengeTokens = listOf(challengeToken),
                        oAuth2CodeRequest = OAuth2CodeRequest(clientId = authProvider.clientId!!, scopes = authProvider.scopes?.toTypedArray())
                ),
                authContextId = authProvider.getAuthContextId(),
                authorization = when (useClientCredentials) {
                    // The client-credentials token is fetched while the arguments are evaluated,
                    // inside the try. An IUSServiceException from that fetch is therefore mapped
                    // below as well.
                    true -> "Bearer " + requestAccessTokenWithClientCredentials().accessToken
                    false -> null
                }
        ).await { headers ->
            if (headers["intuit_requires_evaluation"].equals("true", true)) {
                requiresEvaluation = true
            }
        }
    } catch (ex: IUSServiceException) {
        // The new exception keeps the original error code and HTTP status and replaces only the
        // message.
        throw IUSServiceException(ex.errorCode, ex.httpStatusCode, when (ex.errorCode) {
            // Unknown-user and bad-credential errors share the password error text.
            IdentityServerException.IdentityServerErrorType.USER_NOT_FOUND,
            IdentityServerException.IdentityServerErrorType.INVALID_CREDENTIALS -> {
                context.getString(R.string.welcome_back_error_password_message)
            }
            IdentityServerException.IdentityServerErrorType.INVALID_FULLNAME,
            IdentityServerException.IdentityServerErrorType.INVALID_SSN,
            IdentityServerException.IdentityServerErrorType.IDP_MAX_LIMIT_EXCEEDED,
            IdentityServerException.IdentityServerErrorType.IDP_USER_NOT_FOUND,
            IdentityServerException.IdentityServerErrorType.IDP_USER_DENIED -> {
                context.getString(R.string.mfa_sms_oow_carrier_data_mismatched)
            }
            IdentityServerException.IdentityServerErrorType.SERVICE_INTERNAL_ERROR -> {
                context.getString(R.string.mfa_sms_oow_device_identity_data_failure)
            }
            else -> {
                ex.message
            }
        })
    }

    // Failures from this point on come after the service accepted the code. Wrapping them with
    // isCodeValid = true lets callers tell them apart from a rejected code.
    try {
        if (verifySignInChallengeCodeResponse.oAuth2CodeResponse?.authorizationCode != null) {
            // The context id is cleared before the token exchange, so it stays cleared even if the
            // exchange then fails.
            authProvider.setAuthContextId(null)
            authorizationClient.storeAccessAndRefreshTokensInternal(
                    requestAccessTokenWithAuthorizationCode(
                            authorizationCode = verifySignInChallengeCodeResponse.oAuth2CodeResponse.authorizationCode
                    ),
                    requiresEvaluation
            )
        } else {
            authProvider.setAuthContextId(verifySignInChallengeCodeResponse.authContextId)
        }
    } catch (e: Exception) {
        throw VerifySignInChallengeCodeException(e.message, isCodeValid = true, cause = e)
    }
    // This is reached only when both phases succeed.
    return if (requiresEvaluation) VerifyOneTimePasswordResult.RequiresEvaluation else VerifyOneTimePasswordResult.Passed
}
