package com.intuit.iip.common

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.spc.authorization.ui.Country
import java.util.Locale

/**
 * Every country that has telephone numbers, with its ISO2 code and dialling code (from the phone
 * number library's regions), named in the device's language and sorted by name.
 */
object AllCountries {
    val countries: List<Country> by lazy {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        phoneNumberUtil.supportedRegions.map { iso2 ->
            Country(Locale("", iso2).displayCountry, iso2, "+" + phoneNumberUtil.getCountryCodeForRegion(iso2))
        }.sortedBy { it.name }
    }

    /** The country of an ISO2 code in any letter case, or null for an unknown code. */
    fun forCountryCode(countryCode: String?): Country? =
        countries.find { it.iso2.equals(countryCode, ignoreCase = true) }
}
