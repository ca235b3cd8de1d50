package com.intuit.core.util

import java.util.Locale

object LocaleUtils {

    private val TAG = LocaleUtils::class.java.simpleName

    /**
     * Matching is exact Locale equality, so a language-only locale such as plain "en" falls back
     * to the default.
     */
    private val supportedLocales: List<Locale> = listOf(
        Locale.US,
        Locale.UK,
        Locale.CANADA,
        Locale.CANADA_FRENCH,
        Locale.forLanguageTag("en-AU") // no const "Australian Locale"
    )

    /**
     * Returns the current device's default locale if it is in the list of supported locales.
     * Otherwise, returns [defaultLocale] (US if not given).
     * @param defaultLocale optional param to override default locale (i.e. for AU we need to pass in AU Locale)
     */
    @JvmStatic
    fun getDeviceLocale(defaultLocale: Locale = Locale.US): Locale {
        val locale = Locale.getDefault()
        return when (supportedLocales.contains(locale)) {
            true -> locale
            else -> defaultLocale
        }
    }

    /**
     * Returns the 2 letter language code for the provided locale; "en" if null.
     * @param locale
     */
    @JvmStatic
    fun getLanguageCodeFromLocale(locale: Locale): String {
        return locale.language ?: "en"
    }

    /**
     * Returns a Locale object for the provided language and country codes.
     * @param languageCode
     * @param countryCode
     */
    @JvmStatic
    fun getLocaleFromLanguageAndCountry(languageCode: String, countryCode: String): Locale {
        return Locale(languageCode, countryCode)
    }

    /**
     * Builds a Locale from its Locale.toString representation,
     * not the Locale.forLanguageTag representation.
     *
     * USE ONLY AS A LAST RESORT. Instead, please refer to:
     * {@link Locale#forLanguageTag(String)}
     *
     * Mapping (underscore to dash):
     *
     * Locale.toString(): language + "_" + country + "_" + (variant + "#" | "#") + script + "_" + ext
     * Locale.forLanguageTag(): language + "-" + script + "-" + region + "-" + variant + "-" + ext
     *
     * @param locale The Locale.toString delimited locale String (ie. "en_US")
     * @return The Locale version of that String
     */
    @JvmStatic
    fun localeFromString(locale: String): Locale {

        // "en" gives Locale("en"). "en_US" gives Locale("en", "US"). "en_US_#Latn" drops the
        // script token. "th_TH_TH" keeps "TH" as the variant. Tokens after the third are ignored.
        val tokens = locale.split("_")

        return if (tokens.size == 1) {
            Locale(tokens[0])
        } else if (tokens.size == 2 || tokens.size == 3 && tokens[2].startsWith("#")) {
            Locale(tokens[0], tokens[1])
        } else {
            Locale(tokens[0], tokens[1], tokens[2])
        }
    }
}
