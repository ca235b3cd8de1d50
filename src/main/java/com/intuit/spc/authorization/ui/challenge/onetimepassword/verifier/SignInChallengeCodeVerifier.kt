package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.http.data.toMfaOption
import com.intuit.spc.authorization.handshake.internal.http.requests.verifySignInChallengeCode
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import kotlinx.parcelize.Parcelize

/**
 * The code of a sign-in challenge: sent by the access server (send_sign_in_confirmation) and
 * checked by it (verify_sign_in_confirmation) for the sign-in waiting on the challenge (its auth
 * context id), with the client's own token when [useClientCredentials].
 */
@Parcelize
class SignInChallengeCodeVerifier(private val useClientCredentials: Boolean) : ConfirmationVerifier() {

    override val sendsCode: Boolean get() = true

    override suspend fun sendCode(authorizationClient: AuthorizationClient, sender: ConfirmationSender): Int {
        val httpClient = authorizationClient.httpClientInternal
        return httpClient.accessService.requestSignInChallengeCode(
            AccessService.RequestSignInChallengeCodeRequest(
                listOf(ChallengeToken(sender.challengeType.toMfaOption(), sender.destination)),
                authorizationClient.smsAppHash
            ),
            httpClient.authProvider.getAuthContextId()
        ).await().codeLength
    }

    override suspend fun verifyCode(authorizationClient: AuthorizationClient, sender: ConfirmationSender, code: String): VerifyOneTimePasswordResult =
        authorizationClient.httpClientInternal.verifySignInChallengeCode(ChallengeToken(sender.challengeType.toMfaOption(), code), useClientCredentials)
}
