/*
 * Builds the form only from the fields the shared WelcomeBackDataObject flags, prefills them from
 * that object, and writes the user's entries back into that same object before sending them with
 * HttpClient.recordContactInfoStatus. Both continueButton and skip end in record, which runs on
 * the main dispatcher and reports through the LiveEvent fields the screen observes. The password
 * field is always in the form but starts hidden. When continueButton reveals it, that call returns
 * without recording, so the next Continue sends the request with the password.
 */
package com.intuit.spc.authorization.ui.welcomeback

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.iip.common.AllCountries
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.common.form.FormViewModel
import com.intuit.iip.common.form.fields.text.AutofillHint
import com.intuit.iip.common.form.fields.text.ContentType
import com.intuit.iip.common.form.fields.text.basic.TextFieldViewModel
import com.intuit.iip.common.form.fields.text.phone.PhoneFieldViewModel
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.data.RecordContactInfoStatusAction
import com.intuit.spc.authorization.handshake.internal.http.requests.recordContactInfoStatus
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The welcome-back screen: a form with the contact details the server asked the user to update or
 * confirm (phone, e-mail, full name), and the user's answer recorded at the accounts server. A
 * change of the phone or e-mail on file once [passwordTimerDuration] has passed since the screen
 * opened also asks for the password. After Continue, a phone to verify gets its one-time code
 * ([oneTimePassword]); else the sign-in goes on ([proceedToPostSignIn]), as after Skip. Skipping a
 * forced phone verification signs the user out ([signUserOut]).
 */
internal class WelcomeBackViewModel(
    val welcomeBackDataObject: WelcomeBackDataObject,
    private val metricsContext: MetricsContext,
    private val httpClient: HttpClient,
    private val passwordTimerDuration: Long,
    nameValidator: (name: String) -> Boolean,
    emailAddressValidator: (emailAddress: String) -> Boolean,
    @Suppress("UNUSED_PARAMETER") usernameValidator: (username: String) -> Boolean
) : CoroutineScopeViewModel() {

    /**
     * Creation time of the view model. continueButton compares the elapsed milliseconds with
     * passwordTimerDuration: with a duration of 60000, a Continue within the first minute records
     * without asking for the password.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * Captured up front because continueButton overwrites the phone and e-mail in
     * welcomeBackDataObject; these on-file values are what a change is measured against.
     */
    private val originalPhoneNumber = welcomeBackDataObject.phoneNumber
    private val originalEmail = welcomeBackDataObject.email

    /**
     * Null unless the phone must be updated or verified, which leaves it out of the form and out
     * of the request. The default countries come from the data object, or from the util's fallback
     * list when it has none.
     */
    private val phoneField = PhoneFieldViewModel(
        label = R.string.sign_up_phone,
        hint = null,
        validationErrorMessage = R.string.invalid_phone_required,
        message = null,
        isRequired = true,
        showVerificationSwitch = false,
        defaultCountryIso2Codes = welcomeBackDataObject.defaultPhoneList ?: PhoneInputUtil.FALLBACK_DEFAULT_COUNTRY_CODES
    ).takeIf { welcomeBackDataObject.isPhoneUpdateRequired || welcomeBackDataObject.isPhoneVerificationRequired }

    /**
     * Present only when the e-mail must be updated; the injected validator decides which addresses
     * are accepted.
     */
    private val emailField = TextFieldViewModel(
        label = R.string.sign_up_email,
        hint = null,
        validationErrorMessage = R.string.invalid_email_address,
        contentType = ContentType.EmailAddress,
        autofillHint = AutofillHint.EmailAddress,
        isRequired = true,
        validateText = emailAddressValidator
    ).takeIf { welcomeBackDataObject.isEmailUpdateRequired }

    /**
     * Both name fields exist or both are null, since each follows isFullNameUpdateRequired.
     */
    private val firstNameField = nameField(R.string.welcome_back_first_name, nameValidator)
    private val lastNameField = nameField(R.string.welcome_back_last_name, nameValidator)

    /**
     * Always created but not visible, and its check accepts any non-empty text; only
     * continueButton makes it visible.
     */
    private val passwordField = TextFieldViewModel(
        label = R.string.welcome_back_password,
        hint = null,
        validationErrorMessage = R.string.welcome_back_invalid_password,
        contentType = ContentType.Password,
        autofillHint = AutofillHint.Password,
        isRequired = true,
        validateText = { it.isNotEmpty() }
    ).apply { visible.value = false }

    /**
     * listOfNotNull drops the fields the data object did not ask for, so the form can hold just
     * the password field.
     */
    val form = FormViewModel(listOfNotNull(phoneField, emailField, firstNameField, lastNameField, passwordField))

    /**
     * One-shot signals for the screen: dialogs while record runs, error dialogs carrying the
     * failure message, and the next step with the updated data object.
     */
    val showProgressDialog = LiveEvent<Unit>()
    val showSkipDialog = LiveEvent<Unit>()
    val showContinueErrorDialog = LiveEvent<String>()
    val showSkipErrorDialog = LiveEvent<String>()
    val oneTimePassword = LiveEvent<WelcomeBackDataObject>()
    val proceedToPostSignIn = LiveEvent<WelcomeBackDataObject>()
    val signUserOut = LiveEvent<Unit>()

    init {
        phoneField?.let { field ->
            try {
                // The number on file is parsed with US as the default region. For +442079460000,
                // the region is GB and the field gets 2079460000. If AllCountries has no entry for
                // the region, the country stays as it was.
                val phoneUtil = PhoneNumberUtil.getInstance()
                val parsed = phoneUtil.parse(welcomeBackDataObject.phoneNumber, "US")
                AllCountries.forCountryCode(phoneUtil.getRegionCodeForNumber(parsed))?.let { field.countryChanged(it) }
                field.valueChanged(phoneUtil.getNationalSignificantNumber(parsed))
            } catch (e: Exception) {
                // No number on file, or one that does not parse: the field starts empty.
            }
        }
        // The ?. calls skip any field the form left out.
        emailField?.valueChanged(welcomeBackDataObject.email)
        firstNameField?.valueChanged(welcomeBackDataObject.firstName)
        lastNameField?.valueChanged(welcomeBackDataObject.lastName)
    }

    /**
     * Returns null when the names are not to be updated, so listOfNotNull leaves them out.
     */
    private fun nameField(label: Int, nameValidator: (String) -> Boolean) = TextFieldViewModel(
        label = label,
        hint = null,
        validationErrorMessage = R.string.welcome_back_invalid_name,
        contentType = ContentType.Text,
        autofillHint = AutofillHint.Name,
        isRequired = true,
        validateText = nameValidator
    ).takeIf { welcomeBackDataObject.isFullNameUpdateRequired }

    fun continueButton() {
        metricsContext.broadcastTap("Continue")
        // A failed validation leaves everything unchanged. After that, the form's values are
        // copied into the shared data object, even when the method then stops to ask for the
        // password.
        if (!form.submit()) return
        val data = welcomeBackDataObject
        phoneField?.let { field ->
            data.phoneNumber = field.phoneNumber?.e164.orEmpty()
            data.formattedNationalNumber = field.data.value.orEmpty()
            data.phoneCountry = field.country.value
        }
        emailField?.let { data.email = it.data.value.orEmpty() }
        firstNameField?.let { data.firstName = it.data.value.orEmpty() }
        lastNameField?.let { data.lastName = it.data.value.orEmpty() }

        val onFileChanged = (phoneField != null && !samePhone(originalPhoneNumber, data.phoneNumber)) ||
                (emailField != null && !originalEmail.equals(data.email, ignoreCase = true))
        // The visibility check makes this happen once: the field is revealed and the method
        // returns, and the next tap skips this branch. With passwordTimerDuration 0, any on-file
        // change asks for the password.
        if (onFileChanged && passwordField.visible.value != true && System.currentTimeMillis() - startTime >= passwordTimerDuration) {
            passwordField.visible.value = true
            passwordField.focusIn()
            return
        }
        // A password is required exactly when the field was shown; otherwise an empty string is
        // stored.
        data.isPasswordRequired = passwordField.visible.value == true
        data.password = if (data.isPasswordRequired) passwordField.data.value.orEmpty() else ""
        data.action = RecordContactInfoStatusAction.CONTINUE

        // The progress event is raised before the coroutine starts. Success leads to the one-time
        // code when the phone still needs verifying, otherwise straight to post sign-in.
        showProgressDialog.value = Unit
        record(data, onError = showContinueErrorDialog) {
            if (data.isPhoneVerificationRequired) oneTimePassword.value = data else proceedToPostSignIn.value = data
        }
    }

    fun skip(triggeredEventSource: String) {
        metricsContext.broadcastTap(triggeredEventSource)
        // A forced phone verification cannot be skipped: the user is signed out and nothing is
        // sent to the server.
        if (welcomeBackDataObject.isPhoneVerificationForced) {
            signUserOut.value = Unit
            return
        }
        welcomeBackDataObject.action = RecordContactInfoStatusAction.SKIP
        showSkipDialog.value = Unit
        record(welcomeBackDataObject, onError = showSkipErrorDialog) { proceedToPostSignIn.value = welcomeBackDataObject }
    }

    /** Records [data]'s action with the values the form asked for; then [onRecorded], or its message to [onError]. */
    private fun record(data: WelcomeBackDataObject, onError: LiveEvent<String>, onRecorded: () -> Unit) = launch(Dispatchers.Main) {
        try {
            // Form values go out only for a CONTINUE and only for fields on the form; the password
            // goes whenever isPasswordRequired is set.
            val continued = data.action == RecordContactInfoStatusAction.CONTINUE
            httpClient.recordContactInfoStatus(
                data.action,
                email = data.email.takeIf { continued && emailField != null },
                firstName = data.firstName.takeIf { continued && firstNameField != null },
                lastName = data.lastName.takeIf { continued && lastNameField != null },
                phoneNumber = data.phoneNumber.takeIf { continued && phoneField != null },
                password = data.password.takeIf { data.isPasswordRequired }
            )
            onRecorded()
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled coroutine ends without raising an error dialog.
            throw e
        } catch (e: Exception) {
            Logger.getInstance().logError("Recording the contact info failed: ${e.message}")
            // Every other failure goes to the given error event, with a fixed text when the
            // exception has no message.
            onError.value = e.message ?: "Unexpected error"
        }
    }

    /**
     * Uses US for both numbers, the same default region init used to parse the number on file.
     */
    private fun samePhone(onFile: String, entered: String) =
        PhoneInputUtil.doNumbersMatch("US", onFile, "US", entered)
}
