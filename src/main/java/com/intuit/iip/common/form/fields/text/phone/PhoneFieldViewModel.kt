/*
 * Holds the state of a phone-number text field: the selected country, the list shown in the
 * country spinner, and whether a verification switch is shown and on. The country list has two
 * modes. When collapsed, it holds the configured defaults with the default country first, the
 * selected country appended if missing, and a trailing show-more placeholder. When expanded, it
 * holds every country with the default repeated at the front. Choosing the placeholder expands the
 * list and fires openCountryPicker, while choosing a real country reformats the text, revalidates
 * and requests focus. Validation parses the number with libphonenumber using the selected
 * country's iso2 as region.
 */
package com.intuit.iip.common.form.fields.text.phone

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.iip.common.AllCountries
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.common.form.fields.text.AutofillHint
import com.intuit.iip.common.form.fields.text.BaseTextFieldViewModel
import com.intuit.iip.common.form.fields.text.ContentType
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.spc.authorization.ui.Country

open class PhoneFieldViewModel(
    @StringRes label: Int,
    @StringRes hint: Int?,
    @StringRes validationErrorMessage: Int,
    @StringRes val message: Int?,
    isRequired: Boolean,
    private val showVerificationSwitch: Boolean,
    defaultCountryIso2Codes: List<String>
) : BaseTextFieldViewModel(
    label,
    hint,
    validationErrorMessage,
    ContentType.Text,
    AutofillHint.PhoneNumber,
    isRequired
) {
    private var countriesAreExpanded = false
    /**
     * Unrecognized codes are dropped; if none resolve, the fixed list below is used instead.
     */
    private val defaultCountries = defaultCountryIso2Codes
        .mapNotNull { AllCountries.forCountryCode(it) }
        .ifEmpty {
            listOf("US", "CA", "FR", "GB", "AU", "BR", "ES").mapNotNull { AllCountries.forCountryCode(it) }
        }
    val showCountryPicker: Boolean = defaultCountries.size > 1
    private var defaultCountry: Country = defaultCountries.first()
    private var countryList: List<Country> = defaultCountries
    private val _countryListLiveData = MutableLiveData<List<Country>>(countryList)
    val countryListLiveData: LiveData<List<Country>>
        get() = _countryListLiveData
    /**
     * Index 0 matches the initial list, whose first entry is defaultCountry.
     */
    private val _selectedCountryIndex = MutableLiveData<Int>(0)
    val selectedCountryIndex: LiveData<Int>
        get() = _selectedCountryIndex
    private val _country = MutableLiveData<Country>(defaultCountry)
    val country: LiveData<Country>
        get() = _country
    private val _verificationShown = MutableLiveData<Boolean>(false)
    val verificationShown: LiveData<Boolean>
        get() = _verificationShown
    private val _verificationOn = MutableLiveData<Boolean>(true)
    val verificationOn: LiveData<Boolean>
        get() = _verificationOn
    private val _openCountryPicker = LiveEvent<Unit>()
    val openCountryPicker: LiveData<Unit>
        get() = _openCountryPicker
    /**
     * Used as the name of the placeholder country appended to the collapsed list.
     */
    private var showMoreText = ""

    /**
     * Null when either the text or the country is unset.
     */
    val phoneNumber: PhoneNumber?
        get() = _text.value?.let { number ->
            _country.value?.let { country ->
                PhoneNumber.fromRawInput(number, country)
            }
        }

    init {
        if (showVerificationSwitch) {
            // Visibility is recomputed on every validity or text change, but only when the switch
            // is enabled.
            _valid.observeForever {
                updateVerificationShown()
            }
            _text.observeForever {
                updateVerificationShown()
            }
        }
    }

    private fun updateVerificationShown() {
        // For example, a valid number "4155550123" shows the switch, while empty text hides it
        // even if validity is true.
        _verificationShown.value = (_valid.value == true) && !_text.value.isNullOrEmpty()
    }

    fun setShowMoreText(showMoreText: String) {
        this.showMoreText = showMoreText
        updateCountryList()
    }

    fun setDefaultCountry(country: Country) {
        if (country != defaultCountry) {
            val oldDefaultCountry = defaultCountry
            defaultCountry = country
            updateCountryList()

            // If the current country was the default, switch to the new default.
            if (_country.value == oldDefaultCountry) {
                countryChanged(country)
            }
        }
    }

    /**
     * Return true if the country has changed, false otherwise.
     */
    fun countryChanged(country: Country): Boolean {
        // If the country has not changed don't do anything
        if (_country.value != country) {
            // Set before rebuilding the list so that the list contains it and the selected index
            // points at it.
            _country.value = country

            // Rebuild the country list so it reflects the newly selected country
            updateCountryList()

            // Reformat the text for the new country
            val currentText = _text.value ?: ""
            // formatText reads country.value, so this already formats for the new country.
            val reformattedText = formatText(currentText)
            if (_text.value != reformattedText) {
                _text.value = reformattedText
            }

            validate()
            return true
        }
        return false
    }

    fun countryIndexChanged(index: Int) {
        // Check if the user selected the show more item
        if (!countriesAreExpanded && index == countryList.lastIndex) {
            countriesAreExpanded = true
            updateCountryList()
            _openCountryPicker.value = Unit
        } else {
            if (countryChanged(countryList[index])) {
                // Tell the UI to focus in the text field
                focusIn()
            }
        }
    }

    private fun updateCountryList() {
        countryList = if (countriesAreExpanded) {
            // The default appears twice here, so indexOf returns 0 when it is selected.
            AllCountries.countries.toMutableList().apply {
                add(0, defaultCountry)
            }
        } else {
            defaultCountries.toMutableList().apply {
                // Removing then prepending moves the default to the front; a device country
                // outside the defaults is simply prepended.
                remove(defaultCountry)
                add(0, defaultCountry)
                _country.value?.let { country ->
                    if (!contains(country)) {
                        add(country)
                    }
                }
                // Placeholder with empty code and iso2; it is reachable only through the
                // last-index check in countryIndexChanged.
                add(Country(showMoreText, "", ""))
            }
        }

        _countryListLiveData.value = countryList
        // In collapsed mode the selected country is always in the list because it is appended
        // above when missing.
        _selectedCountryIndex.value = countryList.indexOf(_country.value)
    }

    fun verificationSwitchChanged(checked: Boolean) {
        if (showVerificationSwitch) {
            _verificationOn.value = checked
        }
    }

    override fun formatText(text: String): String {
        return PhoneInputUtil.formatPartialPhoneNumberForCountry(text, country.value)
    }

    override fun performValidation(): Boolean {
        // The value validated is data.value, which may differ from the displayed formatted text.
        val phoneNumber = data.value ?: ""
        // Check if the number is a valid phone number for the country
        return country.value!!.let { country ->
            validatePhoneNumber(phoneNumber, country)
        }
    }

    private fun validatePhoneNumber(phoneNumber: String, country: Country): Boolean {
        return try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // Uses iso2 as the default region for numbers without a leading plus; any parse
            // failure counts as invalid.
            val formattedPhoneNumber = phoneUtil.parseAndKeepRawInput(phoneNumber, country.iso2)
            phoneUtil.isValidNumber(formattedPhoneNumber)
        } catch (e: NumberParseException) {
            false
        }
    }
}
