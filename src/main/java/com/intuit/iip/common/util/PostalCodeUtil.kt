package com.intuit.iip.common.util

import kotlin.text.Regex

/**
 * Validation for different country postal codes and zip codes
 */
object PostalCodeUtil {
    /**
     * matches() needs the whole string, so ZIP+4 such as "12345-6789" fails.
     */
    private val zipCodeRegexUS = Regex("\\d{5}")

    /**
     * Letters and digits alternate with no space, so "K1A0B6" passes and "K1A 0B6" fails.
     */
    private val postalCodeRegexCA = Regex("([a-zA-Z]\\d){3}")

    fun validateZipCodeUS(zipCode: String): Boolean {
        return zipCodeRegexUS.matches(zipCode)
    }

    fun validatePostalCodeCA(postalCode: String): Boolean {
        return postalCodeRegexCA.matches(postalCode)
    }
}
