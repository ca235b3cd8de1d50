/*
 * Sealed set of additional challenges passed to notifyAdditionalChallengeRequired;
 * PostAuthChallenges is a singleton case.
 */
package com.intuit.spc.authorization.ui.challenge

sealed class AdditionalChallenge {

    object PostAuthChallenges: AdditionalChallenge()
}
