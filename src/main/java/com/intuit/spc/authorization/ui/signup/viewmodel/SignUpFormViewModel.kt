/*
 * Builds every sign-up field up front and groups them into two forms: a classic form whose
 * optional fields are picked by constructor flags, and a minimal form holding only the phone
 * field. canProceedToCreateAccount submits whichever form isMinimalSignUp selects. Observers
 * registered in init keep the fields linked: a country choice updates the phone field and shows
 * the US or Canadian postal field, and focusing an empty email field fires
 * promptEmailAccountAutofill. setDeviceCountryCode and autofillEmail write outside values into the
 * same field objects, so both forms see them.
 */
package com.intuit.spc.authorization.ui.signup.viewmodel

import android.widget.ArrayAdapter

import com.intuit.iip.common.AllCountries
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.common.form.FormViewModel
import com.intuit.iip.common.form.fields.combobox.ComboBoxViewModel
import com.intuit.iip.common.form.fields.text.AutofillHint
import com.intuit.iip.common.form.fields.text.ContentType
import com.intuit.iip.common.form.fields.text.basic.ConfirmFieldViewModel
import com.intuit.iip.common.form.fields.text.basic.TextFieldViewModel
import com.intuit.iip.common.form.fields.text.password.CreatePasswordFieldViewModel
import com.intuit.iip.common.form.fields.text.phone.PhoneFieldViewModel
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.iip.common.util.PostalCodeUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.dto.SecurityQuestionMetaData
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.CountryAdapter
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel

/**
 * Manages the state of the Sign Up form.
 */
internal class SignUpFormViewModel(
    showUsername: Boolean,
    showConfirmPassword: Boolean,
    showConfirmEmail: Boolean,
    showPostalCode: Boolean,
    showSecurityQuestionAnswer: Boolean,
    requirePhoneNumber: Boolean,
    private val isMinimalSignUp: Boolean,
    countryCodes: List<String>?,
    securityQuestions: List<SecurityQuestionMetaData>,
    usernameValidator: (String) -> Boolean,
    emailAddressValidator: (String) -> Boolean,
    securityAnswerValidator: (String) -> Boolean
) : CoroutineScopeViewModel() {
    /**
     * These store the constructor flags as properties, but inside the property initializers and
     * the init block below the same names still resolve to the constructor parameters.
     */
    private val showUsername = showUsername
    private val showConfirmPassword = showConfirmPassword
    private val showConfirmEmail = showConfirmEmail
    private val showPostalCode = showPostalCode
    private val showSecurityQuestionAnswer = showSecurityQuestionAnswer
    private val countryCodes = countryCodes

    private val usernameField = TextFieldViewModel(
        label = R.string.sign_up_user_id,
        hint = R.string.sign_up_user_id_hint,
        validationErrorMessage = R.string.invalid_user_id,
        contentType = ContentType.Text,
        autofillHint = AutofillHint.Username,
        isRequired = true,
        validateText = usernameValidator
    )
    /**
     * The phone field sits in both forms; requirePhoneNumber sets both whether it is mandatory and
     * which error message it shows.
     */
    private val phoneField = PhoneFieldViewModel(
        label = R.string.sign_up_phone,
        hint = if (isMinimalSignUp) R.string.sign_up_minimal_phone_hint else R.string.sign_up_phone_hint,
        validationErrorMessage = if (requirePhoneNumber) R.string.invalid_phone_required else R.string.invalid_phone,
        message = R.string.sign_up_phone_message,
        isRequired = requirePhoneNumber,
        showVerificationSwitch = true,
        defaultCountryIso2Codes = PhoneInputUtil.FALLBACK_DEFAULT_COUNTRY_CODES
    )
    private val emailField = TextFieldViewModel(
        label = R.string.sign_up_email,
        hint = R.string.sign_up_email_hint,
        validationErrorMessage = R.string.invalid_email_address,
        contentType = ContentType.EmailAddress,
        autofillHint = AutofillHint.EmailAddress,
        isRequired = true,
        validateText = emailAddressValidator
    )
    /**
     * Through confirmFor it is tied to emailField, and autofillEmail writes the same value into
     * both.
     */
    private val confirmEmailField = ConfirmFieldViewModel(
        label = R.string.sign_up_confirm_email,
        hint = R.string.sign_up_confirm_email_hint,
        validationErrorMessage = R.string.invalid_confirm_email_address,
        confirmFor = emailField
    )
    /**
     * Only countries whose iso2 appears in countryCodes are offered, in AllCountries order, not in
     * the order of the list. For example, codes ["CA","US"] give those two countries in the order
     * AllCountries holds them, and null or an empty list gives no values.
     */
    private val countryComboBox = ComboBoxViewModel(
        label = R.string.sign_up_country,
        adapterBuilder = { context, values: List<Country> ->
            CountryAdapter(context, values).apply {
                hideCountryCode = true
                useCountryNameForView = true
            }
        },
        values = countryCodes?.let { codes -> AllCountries.countries.filter { it.iso2 in codes } }.orEmpty()
    )
    /**
     * The US and Canadian postal fields both start hidden in init, and only the country observer
     * makes one of them visible.
     */
    private val usZipCodeField = TextFieldViewModel(
        label = R.string.sign_up_zip,
        hint = R.string.mfa_identity_question_form_zip_hint_text,
        validationErrorMessage = R.string.invalid_zip,
        contentType = ContentType.Number,
        autofillHint = AutofillHint.ZipCode,
        isRequired = true,
        maxLength = 5,
        validateText = PostalCodeUtil::validateZipCodeUS
    )
    private val caPostalCodeField = TextFieldViewModel(
        label = R.string.sign_up_postal,
        hint = R.string.sign_up_postal_hint,
        validationErrorMessage = R.string.invalid_postal,
        contentType = ContentType.Text,
        autofillHint = AutofillHint.ZipCode,
        isRequired = true,
        maxLength = 6,
        validateText = PostalCodeUtil::validatePostalCodeCA
    )
    /**
     * If no username field is shown, the password field takes its username from the email field
     * instead.
     */
    private val passwordField = CreatePasswordFieldViewModel(
        labelResourceId = R.string.sign_up_password,
        hintResourceId = R.string.sign_up_password_hint,
        mandatory = true,
        advanced = false,
        usernameSource = CreatePasswordFieldViewModel.UsernameSource.Field(
            usernameField = if (showUsername) usernameField else emailField,
            dynamicUsernameSource = false
        )
    )
    private val confirmPasswordField = ConfirmFieldViewModel(
        label = R.string.sign_up_confirm_password,
        hint = R.string.sign_up_confirm_password_hint,
        validationErrorMessage = R.string.invalid_confirm_password,
        confirmFor = passwordField
    )
    /**
     * Offers each question's shortText in the order of securityQuestions, so a selected position
     * matches the same index in that list.
     */
    private val securityQuestionComboBox = ComboBoxViewModel(
        label = R.string.sign_up_security_question,
        adapterBuilder = { context, values: List<String> ->
            ArrayAdapter(
                context,
                R.layout.custom_spinner_dropdown_item,
                R.id.multiline_spinner_text_view,
                values
            )
        },
        values = securityQuestions.map { it.shortText }
    )
    private val securityAnswerField = TextFieldViewModel(
        label = R.string.sign_up_security_answer,
        hint = R.string.sign_up_security_answer_hint,
        validationErrorMessage = R.string.invalid_security_question_answer,
        contentType = ContentType.Text,
        autofillHint = AutofillHint.Default,
        isRequired = false,
        validateText = securityAnswerValidator
    )

    /**
     * Manages the state of a Classic (Full) Sign Up form.
     */
    public val classicSignUpForm: FormViewModel = FormViewModel(
        listOfNotNull(
            emailField,
            confirmEmailField.takeIf { showConfirmEmail },
            usernameField.takeIf { showUsername },
            passwordField,
            confirmPasswordField.takeIf { showConfirmPassword },
            securityQuestionComboBox.takeIf { showSecurityQuestionAnswer },
            securityAnswerField.takeIf { showSecurityQuestionAnswer },
            countryComboBox.takeIf { !countryCodes.isNullOrEmpty() },
            usZipCodeField.takeIf { showPostalCode },
            caPostalCodeField.takeIf { showPostalCode },
            phoneField
        )
    )

    /**
     * Manages the state of a Minimal Sign Up form.
     */
    public val minimalSignUpForm: FormViewModel = FormViewModel(
        listOfNotNull(
            phoneField
        )
    )

    /**
     * Holds the last non-empty device country code applied and stays null until the first such
     * call.
     */
    private var deviceCountryCode: String? = null

    public fun setDeviceCountryCode(countryCode: String?) {
        // Null, empty or repeated codes are ignored.
        if (!countryCode.isNullOrEmpty() && countryCode != deviceCountryCode) {
            // The selection moves only on the first call or while the combo still shows the
            // previous device country, so a user's own choice is kept. For example, "US" selects
            // US; if the user then picks CA, a later "GB" leaves CA selected. This test compares
            // codes exactly, with case counted.
            if (deviceCountryCode == null || countryComboBox.data.value?.iso2 == deviceCountryCode) {
                // If AllCountries has no match, nothing is selected, but the code is still
                // recorded below.
                AllCountries.forCountryCode(countryCode)?.also { country ->
                    countryComboBox.valueChanged(country)
                }
            }
            deviceCountryCode = countryCode
        }
    }

    /**
     * Fires when the email field gains focus while it is empty, as set up in init.
     */
    public val promptEmailAccountAutofill: LiveEvent<Unit> = LiveEvent()

    /**
     * A null value is ignored. Otherwise the same text goes into both email fields so the
     * confirmation matches, even when it is not on the form, and focus moves on to the password
     * field.
     */
    public fun autofillEmail(value: String?) {
        if (value != null) {
            emailField.valueChanged(value)
            confirmEmailField.valueChanged(value)
            passwordField.focusIn()
        }
    }

    /**
     * Returns true if the user can create their account.
     */
    public fun canProceedToCreateAccount(): Boolean =
        if (isMinimalSignUp) minimalSignUpForm.submit() else classicSignUpForm.submit()

    init {
        // Start both postal fields hidden so that none shows before a country is chosen.
        usZipCodeField.visible.value = false
        caPostalCodeField.visible.value = false
        // observeForever takes no lifecycle owner, so these observers stay registered for as long
        // as the LiveData objects hold them.
        countryComboBox.data.observeForever { country ->
            phoneField.countryChanged(country)
            // The country check ignores case: "ca" shows the Canadian field and hides the US one,
            // and any country other than US or CA hides both. When showPostalCode is false,
            // visibility is never changed.
            if (showPostalCode) {
                usZipCodeField.visible.value = country.iso2.equals("US", ignoreCase = true)
                caPostalCodeField.visible.value = country.iso2.equals("CA", ignoreCase = true)
            }
        }
        emailField.hasFocus.observeForever { hasFocus ->
            if (hasFocus) {
                // Fires only when the field's value is null or empty, so focusing an email that is
                // already filled in does nothing.
                if (emailField.data.value.isNullOrEmpty()) {
                    promptEmailAccountAutofill.value = Unit
                }
            }
        }
    }
}
