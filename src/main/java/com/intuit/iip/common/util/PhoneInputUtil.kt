/*
 * Works out phone-related country choices and formats phone numbers, using libphonenumber for
 * parsing and a bundled "Countries" asset, read through CountryUtil, as the list of known
 * countries. getPhoneCountryCode and the string-list countryFromPhone both validate codes through
 * countryFromIso2Code, which reopens and rescans the asset on every call. Country inference parses
 * a number with US as the default region and picks the matching entry from a caller's list,
 * falling back to that list's first entry. The remaining methods are stateless checks against
 * fixed country and locale lists, plus formatting helpers that return the input or null when
 * parsing fails.
 */
package com.intuit.iip.common.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.ui.Country
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

internal object PhoneInputUtil {

    @JvmStatic
    fun countrySupportsVoiceOTP(country: Country): Boolean {
        // Matching against VOICE_OTP_COUNTRY_CODES is exact and case-sensitive, so iso2 must be
        // uppercase: "US" passes, while "us" is logged and rejected.
        val isoCode = country.iso2
        if (isoCode in VOICE_OTP_COUNTRY_CODES) return true
        Logger.getInstance().logInfo("User country $isoCode is not supported")
        return false
    }

    @JvmStatic
    fun localeSupportsVoiceOTP(locale: String): Boolean {
        // The locale must use the language_REGION form of VOICE_OTP_LOCALES: "en_US" passes, while
        // "en-US" or "en" does not.
        if (locale in VOICE_OTP_LOCALES) return true
        Logger.getInstance().logInfo("User locale $locale is not supported")
        return false
    }

    @JvmStatic
    fun isSmsSupportedForCountry(phoneCountry: Country): Boolean {
        return SMS_COUNTRIES.contains(phoneCountry.iso2)
    }

    // Gets user phone country code by trying these 2 values in order, returning the first valid result.
    // networkCountryIso, getDefault()
    @JvmStatic
    fun getPhoneCountryCode(context: Context): String? {
        var phoneCountryCode: String? = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkCountryIso
        // Validation ignores case, so a lowercase "ca" is accepted and uppercased at the end; a
        // blank value or an unknown code falls through to the default locale's country.
        if (!isValidCountryIso(context.applicationContext, phoneCountryCode)) {
            phoneCountryCode = Locale.getDefault().country
        }

        // Default to US if both countries retrieved above are missing.
        if (!isValidCountryIso(context.applicationContext, phoneCountryCode)) {
            // This branch is also reached when the Countries asset cannot be read, since every
            // lookup then returns null.
            phoneCountryCode = "US"
        }

        return phoneCountryCode?.uppercase(Locale.ROOT)
    }

    private fun isValidCountryIso(context: Context, countryIso: String?): Boolean {
        return countryFromIso2Code(context, countryIso) != null
    }

    fun countryFromPhone(phoneNumber: String?, countries: List<Country>?): Country {
        val countryList = countries ?: listOf()
        var defaultCountry = Country("United States", "US", "+1")
        // The built-in US default applies only here; once a non-empty list is given, its first
        // entry becomes the fallback.
        if (phoneNumber.isNullOrEmpty() || countryList.isEmpty()) {
            return defaultCountry
        }
        defaultCountry = countryList[0]

        try {
            // A number without a leading + is read as a US number, so "4155550123" maps to US,
            // while a number starting +33 maps to FR if the list holds FR.
            val numberProto = PhoneNumberUtil.getInstance().parseAndKeepRawInput(phoneNumber, "US")
            val countryCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(numberProto)
            Logger.getInstance().logInfo("Inferred region: $countryCode from phoneNumber $phoneNumber")
            countryCode?.let { regionCode ->
                for (country in countryList) {
                    if (country.iso2 == regionCode) {
                        return country
                    }
                }
            }
        } catch (e: Exception) {
            // A parse failure is logged, and the first list entry is returned.
            Logger.getInstance().log(e)
        }
        return defaultCountry
    }

    fun countryFromPhone(
      context: Context,
      phoneNumber: String?,
      countries: List<String>?,
    ): Country {
        val countryObjs = mutableListOf<Country>()
        // Unknown codes are dropped; if none survive, the list is empty and the caller gets the
        // built-in US default.
        countries?.forEach { countryCodeString ->
            val country = countryFromIso2Code(context, countryCodeString)
            if (country != null) {
                countryObjs.add(country)
            } else {
                Logger.getInstance().logWarn("Invalid country code $countryCodeString in countries list is being ignored")
            }
        }
        return countryFromPhone(phoneNumber, countryObjs)
    }

    fun countryFromIso2Code(
      context: Context,
      iso2Code: String?,
    ): Country? {
        try {
            val reader = BufferedReader(InputStreamReader(context.assets.open("Countries")))
            val allCountries = CountryUtil.readCountryListFromBufferedReader(reader)
            for (country in allCountries) {
                // The comparison ignores case; a null iso2Code matches nothing, so null is
                // returned.
                if (country.iso2.equals(iso2Code, ignoreCase = true)) {
                    return country
                }
            }
        } catch (e: Exception) {
            Logger.getInstance().logWarn("Failed to read Countries file with error: $e")
        }
        return null
    }

    @JvmStatic
    fun doNumbersMatch(
      countryCode1: String?,
      phoneNumberStr1: String?,
      countryCode2: String?,
      phoneNumberStr2: String?,
    ): Boolean {
        return try {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            val phoneNumber1 = phoneNumberUtil.parseAndKeepRawInput(phoneNumberStr1, countryCode1)
            val phoneNumber2 = phoneNumberUtil.parseAndKeepRawInput(phoneNumberStr2, countryCode2)
            // Only EXACT_MATCH counts; weaker results, such as a match on the national number
            // alone, return false.
            PhoneNumberUtil.MatchType.EXACT_MATCH == phoneNumberUtil.isNumberMatch(phoneNumber1, phoneNumber2)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            false
        }

    }

    fun shouldRequestSMSPermissions(context: Context?): Boolean {
        // The infix `and` does not short-circuit, so the permission check runs on every call;
        // context must be non-null or the !! throws.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) and
               (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.RECEIVE_SMS
              ) != PackageManager.PERMISSION_GRANTED)
    }

    // Takes a national phone number and its country and returns the formatted masked number for the country
    fun formatMaskedPhoneNumberForCountry(
      phoneNumber: String,
      ios2CountryCode: String,
    ): String {
        return if (phoneNumber.indexOf('*') >= 0) {
            // Already-masked input skips parsing, so "***-***-0123" becomes "•••-•••-0123".
            phoneNumber.replace('*', '\u2022') // represent a masked digit with a standard bullet point character
        } else {
            try {
                val phoneNumberUtil = PhoneNumberUtil.getInstance()
                val phone = phoneNumberUtil.parseAndKeepRawInput(phoneNumber, ios2CountryCode)
                // For example, "4155550123" with "US" gives "(415) 555-0123"; any parse failure
                // returns the input unchanged.
                phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
            } catch (ex: Exception) {
                phoneNumber
            }
        }
    }

    @JvmStatic
    fun formatPartialPhoneNumberForCountry(
      phoneNumber: String,
      country: Country?,
    ): String {
        val phoneUtil = PhoneNumberUtil.getInstance()
        val formatter = phoneUtil.getAsYouTypeFormatter(country?.iso2)
        var lastFormatted = ""

        // Remove any non-digit
        val phoneChars = phoneNumber.toCharArray()
        for (digit in phoneChars) {
            if (Character.isDigit(digit)) {
                // Only digits reach the formatter, so a leading + is dropped; the result is the
                // formatting after the last digit, or "" when there are no digits.
                lastFormatted = formatter.inputDigit(digit)
            }
        }

        return lastFormatted
    }

    @JvmStatic
    fun parseNationalPhoneNumberForCountry(
      phoneNumber: String,
      country: Country
    ): String? {
        return try {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            // Leading and trailing space or control characters are trimmed; the result is the
            // national number's digits without the country code, so "+1 415-555-0123" gives
            // "4155550123".
            phoneNumberUtil.parseAndKeepRawInput(phoneNumber.trim { it <= ' '  }, country.iso2).nationalNumber.toString()
        } catch (e: NumberParseException) {
            e.printStackTrace()
            null
        }
    }

    // Countries where SMS OTP is supported.
    private val SMS_COUNTRIES: List<String> = listOf("AU", "BR", "CA", "FR", "GB", "HK", "IN", "SG", "US", "ZA")
    private val VOICE_OTP_COUNTRY_CODES: List<String> = listOf("AU", "BR", "CA", "FR", "GB", "HK", "IN", "SG", "US", "ZA")
    private val VOICE_OTP_LOCALES: List<String> = listOf("en_AU", "en_CA", "en_GB", "en_HK", "en_IN", "en_SG", "en_US", "en_ZA", "fr_CA", "fr_FR", "pt_BR")
    // Default countries if getting from user's phone line, and locale fail.
    val FALLBACK_DEFAULT_COUNTRY_CODES: List<String> = listOf( "US", "CA", "FR", "GB", "AU", "BR", "ES")
}
