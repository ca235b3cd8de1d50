package com.intuit.spc.authorization.ui.signup

import android.app.PendingIntent
import android.content.IntentSender
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.HintRequest
import com.intuit.iip.common.util.CommonUtil
import com.intuit.iip.common.util.extensions.disableRotation
import com.intuit.iip.common.util.extensions.getCurrentOrientation
import com.intuit.iip.common.util.extensions.reEnableRotation
import com.intuit.spc.authorization.AuthorizationClientActivity
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.responses.validate.EmailStatusType
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.BaseInputView
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate

class SignUpFragment : BaseAuthorizationClientActivityFragment(), AlertDialogFragment.OnClickListener, View.OnClickListener, PhoneInputDelegate, SmartLockAccountSelectionHandler, ExternalIdentitySSOResource.IExternalIdentitySSOClient, CreatePasswordDelegate {

    private var credentialsClient: CredentialsClient? = null

    /**
     * Refreshed from the current orientation on every resume.
     */
    private var previousOrientationForEmailField: Int = 0
    private var overrideEmailAutoFillFlag: Boolean = false

    /**
     * Track whether each field's validation criteria have been met, as opposed to
     * the inline validations that happen field by field.
     */
    private var validEmail = false
    private var validConfirmEmail = false
    private var validUserId = false
    private var validPassword = false
    private var validSecurityQuestionAnswer = false
    private var validPhone = false
    private var validPostal = false

    private var errorTextColor = 0
    private var inputTextColor = 0

    // Keys for the validation states kept in the saved instance state
    private val SAVED_VALID_EMAIL = "SAVED_VALID_EMAIL"
    private val SAVED_VALID_CONFIRM_EMAIL = "SAVED_VALID_CONFIRM_EMAIL"
    private val SAVED_VALID_USER_ID = "SAVED_VALID_USER_ID"
    private val SAVED_VALID_PASSWORD = "SAVED_VALID_PASSWORD"
    private val SAVED_VALID_SECURITY_QUESTION_ANSWER = "SAVED_VALID_SECURITY_QUESTION_ANSWER"
    private val SAVED_VALID_PHONE = "SAVED_VALID_PHONE"
    private val SAVED_VALID_POSTAL = "SAVED_VALID_POSTAL"

    companion object {
        @JvmField
        var RC_HINT: Int = 1
    }

    private fun configureEmailAddressValidator() {
        validatorViewModel.emailValidateResultLiveEvent.observe(this, object : Observer<AccountsService.ValidateEmailResult> {
            override fun onChanged(result: AccountsService.ValidateEmailResult) {
                when (result.statusType) {
                    EmailStatusType.VALID -> {
                        /**
                         * Server validation succeeded, mark the email field as passed
                         */
                        setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.PASSED)
                    }
                    EmailStatusType.WARNING -> {
                        // A non-empty suggestion takes priority over the generic warning text.
                        // ERROR below follows the same rule but uses a different message.
                        if (result.suggestedEmail != null && result.suggestedEmail.isNotEmpty()) {
                            setEditTextFieldWarningRowDisplayStateWithDynamicString(binding.emailEditText, result.suggestedEmail)
                        } else {
                            setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.WARNING, R.string.warning_double_check_email_address)
                        }
                    }

                    // A server ERROR is still displayed with the WARNING row state.
                    EmailStatusType.ERROR -> {
                        if (result.suggestedEmail != null && result.suggestedEmail.isNotEmpty()) {
                            setEditTextFieldWarningRowDisplayStateWithDynamicString(binding.emailEditText, result.suggestedEmail)
                        } else {
                            setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.WARNING, R.string.warning_invalid_email_address_format)
                        }
                    }

                    EmailStatusType.UNKNOWN -> {
                        /**
                         * reset view to default state
                         */
                        setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.DEFAULT)
                    }
                }
            }

        })
    }

    private fun showSignInHintIfPossible() {
        /**
         * Only show hints if we don't already have text in the email field.
         */
        if (binding.emailEditText.hasText()) {
            return
        }

        val hintRequest = HintRequest.Builder()
                .setHintPickerConfig(CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .setPrompt(CredentialPickerConfig.Prompt.SIGN_IN)
                        .build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes("https://accounts.google.com",
                        "https://login.yahoo.com",
                        "https://login.live.com")
                .build()

        // This is null when credentialsClient was never set; in that case no picker is shown and
        // nothing is logged.
        val intent: PendingIntent? = credentialsClient?.getHintPickerIntent(hintRequest)

        if (intent != null) {
            try {
                // Rotation is locked before the picker is launched. If the launch throws, the
                // catch below releases the lock, because the picker never opened.
                disableRotation(requireActivity())
                requireActivity().startIntentSenderForResult(intent.intentSender, RC_HINT, null, 0, 0, 0)
                val authorizationClientActivity = authorizationClientActivityInteraction as AuthorizationClientActivity
                // The handler is registered only after the picker started. When the launch throws,
                // this line is skipped, so autofillAccountInfo is never routed here.
                authorizationClientActivity.setSmartLockAccountSelectionHandler(this)
            } catch (e: IntentSender.SendIntentException) {
                // This undoes the disableRotation call above, so a failed launch never leaves the
                // screen locked in one orientation.
                reEnableRotation(requireActivity())
                Logger.getInstance().logWarn("Could not start hint picker Intent")
            }
        }
    }

    /**
     * Override for SmartLockAccountSelectionHandler.  This gets called when a SmartLock email is
     * selected by the user.  Fills in the email address and moves the focus away from its edit text.
     * @param credential Credential from SmartLock containing user's email address
     */
    override fun autofillAccountInfo(credential: Credential) {
        if (CommonUtil.notNullOrEmpty(credential.id)) {
            // An email picked from SmartLock is not retyped, so the confirm-email row is hidden.
            binding.confirmEmailLayout.visibility = View.GONE  // hide confirm email EditText
            binding.emailEditText.setText(credential.id)

            // This is set only when the credential carries a non-empty id, after the text has been
            // filled in.
            overrideEmailAutoFillFlag = true
            // After autofilling the email address, move the focus to the next EditText
            binding.emailEditText.focusSearch(View.FOCUS_DOWN).let {
                if (it is TextView) {
                    it.requestFocus()
                } else {
                    binding.emailEditText.clearFocus()
                }
            }
        }
    }

    override fun onAccountPickerDismiss(resultCode: Int) {
        Logger.getInstance().logDebug("resultCode=$resultCode")
    }

    private fun restoreSavedInstanceState(savedInstanceState: Bundle) {
        // A key missing from the bundle reads as false, so that field counts as not yet valid.
        validEmail = savedInstanceState.getBoolean(SAVED_VALID_EMAIL)
        validConfirmEmail = savedInstanceState.getBoolean(SAVED_VALID_CONFIRM_EMAIL)
        validUserId = savedInstanceState.getBoolean(SAVED_VALID_USER_ID)
        validPassword = savedInstanceState.getBoolean(SAVED_VALID_PASSWORD)
        validSecurityQuestionAnswer = savedInstanceState.getBoolean(SAVED_VALID_SECURITY_QUESTION_ANSWER)
        // Phone validity is pushed into the view and then read back, so validPhone matches what
        // the view reports rather than the raw saved flag.
        binding.phoneInputView.setPhoneValid(savedInstanceState.getBoolean(SAVED_VALID_PHONE))
        validPhone = binding.phoneInputView.isValid()
        validPostal = savedInstanceState.getBoolean(SAVED_VALID_POSTAL)
    }

    override fun onResume() {
        super.onResume()
        /**
         * Remember the current orientation for the email field.
         */
        previousOrientationForEmailField = getCurrentOrientation(requireActivity())
        // The email is revalidated on every resume instead of being restored from validEmail. The
        // observer in configureEmailAddressValidator then sets its row state.
        if (binding.emailEditText.text != null) {
            validateEmail(binding.emailEditText.text.toString())
        }
        restoreViewStateOnResume(binding.confirmEmailEditText, binding.confirmEmailTV, validConfirmEmail)
        restoreViewStateOnResume(binding.userIdEditText, binding.userIdTV, validUserId)
        restoreViewStateOnResume(binding.securityAnswerEditText, binding.securityAnswerTV, validSecurityQuestionAnswer)
        restoreViewStateOnResume(binding.postalEditText, binding.postalTV, validPostal)
        restoreConfirmationFieldViewStateOnResume()
        // This pairs with cancelValidationAsyncTasks in onPause, so requests run only while the
        // fragment is resumed.
        enableInlineValidationAsyncRequests()
        Logger.getInstance().logVerbose("onResume() SignUpFragment - re-enabled async calls")
    }

    /**
     * Each flag is stored under the key that restoreSavedInstanceState reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVED_VALID_EMAIL, validEmail)
        outState.putBoolean(SAVED_VALID_CONFIRM_EMAIL, validConfirmEmail)
        outState.putBoolean(SAVED_VALID_USER_ID, validUserId)
        outState.putBoolean(SAVED_VALID_PASSWORD, validPassword)
        outState.putBoolean(SAVED_VALID_SECURITY_QUESTION_ANSWER, validSecurityQuestionAnswer)
        outState.putBoolean(SAVED_VALID_PHONE, validPhone)
        outState.putBoolean(SAVED_VALID_POSTAL, validPostal)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        // Pending validation calls are cancelled here and re-enabled in onResume.
        cancelValidationAsyncTasks()
        Logger.getInstance().logVerbose("onPause() SignUpFragment - canceled async validation calls")
    }

    private fun restoreViewStateOnResume(editTextField: TypeFacedEditText, alternateTextView: TextView, hasValidValue: Boolean) {
        val text = editTextField.text
        // Empty fields keep their default look; only fields with text get the PASSED or ERROR
        // mark.
        if (text != null && text.isNotEmpty()) {
            alternateTextView.visibility = View.VISIBLE // show floating label only
            if (hasValidValue) {
                // positive/PASSED
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.PASSED)
            } else {
                // red state
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.ERROR)
            }
        }
    }

    private fun restoreConfirmationFieldViewStateOnResume() {
        // The confirm row is shown again only for an email the user typed, and only if the confirm
        // field already holds text.
        if (binding.emailEditText.isTextChangedByUser) {
            if (binding.confirmEmailEditText.hasText() && shouldShowConfirmEmailAddress()) {
                binding.confirmEmailLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Applies the check mark for the given state to a non-password field
     */
    private fun applyCheckMarkToTextField(editTextField: TypeFacedEditText?, state: EditTextFieldErrorDisplayState) {
        // The parameter is nullable, but null is rejected: it is logged and then thrown as
        // IllegalArgumentException.
        if (editTextField == null) {
            Logger.getInstance().logError("editTextField must not be null")
            throw IllegalArgumentException("editTextField must not be null")
        }

        BaseInputView.applyCheckMarkToNonPasswordField(editTextField, state, inputTextColor, errorTextColor)
    }

    private fun configureFragmentView() {
        configureLogo()
        configureTitleFields()
        configureUserIdEditText()
        configureEmailAddressEditText()
        configureSecurityQuestion()
        configureCountryAndPostalCode()
        configureSignUpButton()
        configureCancelButton()
        configureSignInLayout()
        configureLegalPrivacy()
        configureMoneyTransmitterLicense()
        configurePhoneInputView()
        configureSignUpWithGoogleButton()
        configureMarketingConsent()
        configureClassicSignUp()
    }
}
