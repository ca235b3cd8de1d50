/*
 * Carries one challenge token and an optional Android SMS hash as a BaseMFARequest, with its
 * members kept for ProGuard.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestsigninchallengecode

import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFARequest

import proguard.annotation.KeepClassMembers

/**
 * Request for requestSignInChallengeCode
 */
@KeepClassMembers
internal class SignInConfirmationRequest(
    singleChallengeToken: ChallengeToken?,
    val androidSmsHash: String?
) : BaseMFARequest() {
    /**
     * Always a one-element list, and it may hold null when no token is given.
     */
    val challengeToken: List<ChallengeToken?> = listOf(singleChallengeToken)

    /**
     * Runs after the BaseMFARequest constructor, so these nulls override whatever that constructor
     * set.
     */
    init {
        userId = null
        channelType = null
    }
}
