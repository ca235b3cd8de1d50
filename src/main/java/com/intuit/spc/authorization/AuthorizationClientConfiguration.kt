package com.intuit.spc.authorization

/**
 * Configuration class for the authorization client.
 *
 * @param applicationDisplayName The name of the Android application for user-facing messaging
 * @param licenseAgreementUrl The URL for the End User License Agreement
 * @param privacyStatementUrl The URL for the Privacy Statement (optional)
 */
data class AuthorizationClientConfiguration(
    val applicationDisplayName: String,
    val licenseAgreementUrl: String,
    val privacyStatementUrl: String?)
