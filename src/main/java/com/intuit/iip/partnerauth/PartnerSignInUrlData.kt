/*
 * Pairs a partner sign-in URL with the redirect URL scheme returned alongside it.
 */
package com.intuit.iip.partnerauth

data class PartnerSignInUrlData(val url: String, val redirectUrlScheme: String)
