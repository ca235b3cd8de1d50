package com.intuit.iip.common.util

import android.content.Context
import com.intuit.spc.authorization.ui.Country
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * The country list of the asset "Countries": one country a line, "name|ISO2 code|dialling code".
 */
object CountryUtil {

    fun readCountryListFromBufferedReader(reader: BufferedReader): List<Country> = reader.use {
        it.lineSequence().filter { line -> line.isNotBlank() }.map { line ->
            val (name, iso2, countryCode) = line.split("|")
            Country(name, iso2, countryCode)
        }.toList()
    }

    /** All countries, sorted by name. */
    fun readSortedCountryListFromFile(context: Context): List<Country> =
        readCountryListFromBufferedReader(BufferedReader(InputStreamReader(context.assets.open("Countries"))))
            .sortedBy { it.name }

    /** The countries of [countries] whose ISO2 code is in [iso2Codes] (any letter case), in their order. */
    fun filterCountryList(countries: List<Country>, iso2Codes: List<String>): List<Country> =
        countries.filter { country -> iso2Codes.any { it.equals(country.iso2, ignoreCase = true) } }
}
