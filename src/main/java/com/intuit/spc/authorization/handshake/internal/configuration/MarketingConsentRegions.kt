package com.intuit.spc.authorization.handshake.internal.configuration

/**
 * Where the sign-up form asks for marketing consent, by the region's ISO 3166 code: the regions
 * that need the user's consent, and among them those where it may be given unless the user opts
 * out.
 */
private val MARKETING_CONSENT_REGIONS = setOf(
    "AT", "AU", "BE", "BG", "CA", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE",
    "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"
)

private val OPT_OUT_REGIONS = setOf("AU", "GB")

fun String.doesRegionRequireMarketingConsent(): Boolean = uppercase() in MARKETING_CONSENT_REGIONS

fun String.isRegionOptOut(): Boolean = uppercase() in OPT_OUT_REGIONS

/** Whether consent counts as given until the user changes it: only where the user opts out. */
fun String.getDefaultConsentStateForRegion(): Boolean = isRegionOptOut()
