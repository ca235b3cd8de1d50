package com.intuit.spc.authorization.ui

import java.io.Serializable

/**
 * A country as the phone and address fields offer it: its name, ISO 3166 two-letter code and
 * international dialling code (e.g. "United States", "US", "+1").
 */
data class Country(
    val name: String?,
    val iso2: String?,
    val countryCode: String?
) : Serializable
