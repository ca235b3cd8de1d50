/*
 * Receives a retrieved partner sign-in URL and redirect scheme, or the failure.
 */
package com.intuit.iip.partnerauth

interface RetrievePartnerSignInUrlCompletionHandler {
    fun retrievePartnerSignInUrlCompleted(url: String, redirectUrlScheme: String)

    fun retrievePartnerSignInUrlFailed(exception: Exception)
}
