/*
 * Told whether finishing a partner sign-in response succeeded or failed.
 */
package com.intuit.iip.partnerauth

interface SignInWithPartnerSignInResponseUrlCompletionHandler {
    fun signInWithPartnerSignInResponseUrlCompleted()

    fun signInWithPartnerSignInResponseUrlFailed(exception: Exception)
}
