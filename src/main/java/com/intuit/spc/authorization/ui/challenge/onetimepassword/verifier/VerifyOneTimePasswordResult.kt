package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

/**
 * How an accepted one-time password ends: the user is signed in, or the server asks for the
 * sign-in to be evaluated first.
 */
sealed class VerifyOneTimePasswordResult {
    object Passed : VerifyOneTimePasswordResult()
    object RequiresEvaluation : VerifyOneTimePasswordResult()
}
