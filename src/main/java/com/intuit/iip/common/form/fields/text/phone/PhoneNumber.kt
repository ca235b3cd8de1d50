package com.intuit.iip.common.form.fields.text.phone

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.spc.authorization.ui.Country

/** A phone number as typed for a country, with its E.164 form ("+15555550123"). */
data class PhoneNumber(val country: Country, val rawInput: String, val e164: String) {
    companion object {
        /** Null when the input does not parse as a number of that country. */
        fun fromRawInput(rawInput: String, country: Country): PhoneNumber? = try {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            val parsed = phoneNumberUtil.parse(rawInput, country.iso2)
            PhoneNumber(country, rawInput, phoneNumberUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164))
        } catch (e: NumberParseException) {
            null
        }
    }
}
