package com.intuit.spc.authorization.ui.signup

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.intuit.iip.common.util.CommonUtil
import com.intuit.iip.common.util.getListOfSecurityQuestionMetaData
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate

class SignUpFragment : BaseAuthorizationClientActivityFragment(), AlertDialogFragment.OnClickListener, View.OnClickListener, PhoneInputDelegate, SmartLockAccountSelectionHandler, ExternalIdentitySSOResource.IExternalIdentitySSOClient, CreatePasswordDelegate {
    private var signUpFlowType = SignUpConfiguration.SignUpFlowType.NORMAL

    private var signUpMode = SignUpConfiguration.SignUpMode.ACCOUNT_CREATION
    private var skipFidoSuggestionPrompt = false

    private var prefilledUserIdOverridden = false

    private var isMarketingConsentShown = false
    private var isMarketingConsentConsented = false
    private lateinit var localeCountry: String

    private var validPostal = false
    private var validEmail = false
    private var validUserId = false
    private var selectedCountry: Country? = null
    private var addressCountry: String? = null

    private fun isPhoneVerificationForced(): Boolean {
        return hasRequiredBundle() && requireArguments().getBoolean("ARG_SIGNUP_FORCE_PHONE_VERIFICATION")
    }

    private fun isHiddenConfirmPassword(): Boolean {
        return if (!hasRequiredBundle()) false else requireArguments().getBoolean("ARG_HIDE_CONFIRM_PASSWORD", false)
    }

    /**
     * validPostal is reset to false before any check. Only US codes (five characters once
     * whitespace is removed) and CA codes can ever be valid, so any other or null addressCountry
     * always leaves it false.
     */
    private fun validatePostal(s: String) {
        val noFormatting = s.replace("\\s+".toRegex(), "")
        validPostal = false
        if (CommonUtil.notNullOrEmpty(s)) {
            if (addressCountry.equals("US", ignoreCase = true)) {
                if (noFormatting.length == 5) {
                    validPostal = true
                }
            } else if (addressCountry.equals("CA", ignoreCase = true)) {
                // After whitespace is stripped, a Canadian code must be exactly six characters,
                // with letters at even indices and digits at odd ones. "K1A 0B1" becomes "K1A0B1"
                // and passes; "K1A 0BB" does not.
                if (noFormatting.length == 6) {
                    // Canadian postal codes alternate letter and digit
                    var match = 0
                    // The loop stops at the first mismatch, so match counts only the matching
                    // prefix and reaches 6 only when every position fits.
                    for (i in 0..5) {
                        if (i % 2 == 0) {
                            if (Character.isLetter(noFormatting[i])) {
                                match++
                            } else {
                                break
                            }
                        } else {
                            if (Character.isDigit(noFormatting[i])) {
                                match++
                            } else {
                                break
                            }
                        }
                    }
                    if (match == 6) {
                        validPostal = true
                    }
                }
            }
        } else {
            validPostal = false
        }
    }

    private fun fieldHasPrefilledUserId(textEditField: TypeFacedEditText): Boolean {
        val prefilledUserId = requireArguments().getString("ARG_PREFILLED_USER_ID")
        // The comparison ignores case. With no prefilled ID or an empty field, this returns false.
        return if (CommonUtil.notNullOrEmpty(prefilledUserId) && textEditField.hasText()) {
            textEditField.text.toString().equals(prefilledUserId, ignoreCase = true)
        } else {
            false
        }
    }

    fun setCreateAccountButtonEnabled(shouldEnable: Boolean) {
        if (shouldEnable) {
            binding.signUpButton.alpha = 1.0.toFloat()
        } else {
            // getFraction with base and parent base of 1 returns the fraction as defined; for
            // example, 50% gives 0.5.
            binding.signUpButton.alpha = this.getResources().getFraction(R.fraction.primary_button_passive_alpha, 1, 1)
        }
        binding.signUpButton.isEnabled = shouldEnable
    }

    private fun createAccount() {
        // The button is disabled first so a second tap cannot start another request. It stays
        // disabled on every early return below.
        setCreateAccountButtonEnabled(false)
        // cancel any ongoing availability check tasks that are currently in progress
        cancelValidationAsyncTasks()

        var securityQuestion: String? = null
        val securityQuestionMetaData = getListOfSecurityQuestionMetaData(requireActivity())
        if (requireArguments().getBoolean("ARG_SHOW_SECURITY_QUESTION")) {
            // If several keys share the spinner's text, the last one wins. securityQuestion stays
            // null when the argument is off or nothing matches.
            for ((key, value) in securityQuestionMetaData) {
                if (binding.securityQuestionsSpinner.selectedItem.toString() == value) {
                    securityQuestion = key
                }
            }
        }
        val signUpDataObject = SignUpDataObject()
        try {
            // email, password and the other form fields are not collected in the minimal flow
            if (signUpFlowType != SignUpConfiguration.SignUpFlowType.MINIMAL) {
                signUpDataObject.setEmail(binding.emailEditText.getText().toString().trim())
                signUpDataObject.setUsername(getEffectiveUserIdFromUI())
                signUpDataObject.setPassword(binding.createPasswordView.getPassword())

                // set the selected security question
                signUpDataObject.setSecurityQuestion(securityQuestion)

                signUpDataObject.setFormattedNationalNumber(binding.phoneInputView.getFormattedNationalNumber())

                if (shouldShowSecurityQuestion()) {
                    signUpDataObject.setSecurityQuestionAnswer(binding.securityAnswerEditText.getText().toString().trim())
                }

                if (selectedCountry != null) {
                    signUpDataObject.setCountry(selectedCountry)
                }

                if (binding.postalLayout.visibility == View.VISIBLE) {
                    signUpDataObject.setPostal(binding.postalEditText.getText().toString().trim())
                }
            }

            // set phoneList provided, if any
            if (requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED") != null) {
                signUpDataObject.setDefaultPhoneList(requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED"))
            }
            // A phone number is added to the request only when the formatted national number is
            // non-empty.
            if (binding.phoneInputView.getFormattedNationalNumber().length > 0) {
                signUpDataObject.setPhoneNumber(binding.phoneInputView.getUnformattedNumberWithCountryCode())
            }
            if (binding.phoneInputView.shouldVerifyPhone()) {
                // When the chosen country cannot receive SMS, both verification flags are forced
                // false regardless of the phone view's settings.
                if (binding.phoneInputView.doesSelectedCountrySupportSms()) {
                    signUpDataObject.setPhoneVerificationRequired(binding.phoneInputView.isVerificationRequired)
                    signUpDataObject.setForcePhoneVerifications(binding.phoneInputView.isVerificationForced)
                } else {
                    Logger.getInstance().logInfo("Selected country does not support SMS so overriding verification")
                    signUpDataObject.setPhoneVerificationRequired(false)
                    signUpDataObject.setForcePhoneVerifications(false)
                }
            }

            signUpDataObject.setOneIntuitAccountConsent(useOneIntuitAccountExperience())

            if (isMarketingConsentShown) {
                signUpDataObject.setMarketingConsentShown(true)
                signUpDataObject.setMarketingConsentGiven(isMarketingConsentConsented)
                signUpDataObject.setMarketingConsentCountry(localeCountry)
            }

            signUpDataObject.setFlowType(requireArguments().getSerializable("ARG_SIGN_UP_FLOW_TYPE") as SignUpConfiguration.SignUpFlowType?)
        } catch (e: NullPointerException) {
            Logger.getInstance().logError("Failed to create account due to missing info")
            return
        }

        // Scopes and namespace are copied only when the activity has an intent.
        if (requireActivity().getIntent() != null) {
            signUpDataObject.setScopes(authorizationClientActivityInteraction.authorizationClient.scopes as ArrayList<String?>)
            signUpDataObject.setNamespaceId(authorizationClientActivityInteraction.authorizationClient.namespaceId)
        }

        authorizationClientActivityInteraction.dismissKeyboard()

        val signUpAsyncBackgroundTaskFragmentBundle = Bundle()
        signUpAsyncBackgroundTaskFragmentBundle.putSerializable("ARG_SIGN_UP_DATA_OBJECT", signUpDataObject)

        // If testing configuration specifies to skip account creation, then stop execution
        if (authorizationClientActivityInteraction.authorizationClient.testingConfiguration.skipAccountCreation) {
            return
        }

        startSignUpAsyncBackgroundTaskFragment(signUpAsyncBackgroundTaskFragmentBundle, this)
    }

    /**
     * Unlike createAccount, this sends no security question, country, postal or consent data, but
     * it does pass signUpMode and the FIDO skip flag.
     */
    private fun updateAccount() {
        setCreateAccountButtonEnabled(false)
        cancelValidationAsyncTasks()

        val signUpDataObject = SignUpDataObject()
        try {
            signUpDataObject.setEmail(binding.emailEditText.getText().toString().trim())

            signUpDataObject.setUsername(getEffectiveUserIdFromUI())

            signUpDataObject.setPassword(binding.createPasswordView.getPassword())

            if (requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED") != null) {
                signUpDataObject.setDefaultPhoneList(requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED"))
            }
            if (binding.phoneInputView.getFormattedNationalNumber().length > 0) {
                signUpDataObject.setPhoneNumber(binding.phoneInputView.getUnformattedNumberWithCountryCode())
            }
            if (binding.phoneInputView.shouldVerifyPhone()) {
                if (binding.phoneInputView.doesSelectedCountrySupportSms()) {
                    signUpDataObject.setPhoneVerificationRequired(binding.phoneInputView.isVerificationRequired)
                    signUpDataObject.setForcePhoneVerifications(binding.phoneInputView.isVerificationForced)
                } else {
                    Logger.getInstance().logInfo("Selected country does not support SMS so overriding verification")
                    signUpDataObject.setPhoneVerificationRequired(false)
                    signUpDataObject.setForcePhoneVerifications(false)
                }
            }
        } catch (e: NullPointerException) {
            Logger.getInstance().logError("Failed to update account due to missing info")
            return
        }

        authorizationClientActivityInteraction.dismissKeyboard()

        val signUpAsyncBackgroundTaskFragmentBundle = Bundle()
        signUpAsyncBackgroundTaskFragmentBundle.putSerializable("ARG_SIGN_UP_DATA_OBJECT", signUpDataObject)
        signUpAsyncBackgroundTaskFragmentBundle.putSerializable("ARG_SIGN_UP_MODE", signUpMode)
        signUpAsyncBackgroundTaskFragmentBundle.putBoolean("ARG_SKIP_FIDO_SUGGESTION_PROMPT", skipFidoSuggestionPrompt)

        startSignUpAsyncBackgroundTaskFragment(signUpAsyncBackgroundTaskFragmentBundle, this)
    }

    override fun onPhoneFocusOut(text: CharSequence, wasAutoFilled: Boolean) {
        broadcastFocusOutMetricsEvent("Phone", text, wasAutoFilled)
    }

    override fun backButtonClicked(backButton: ImageButton?) {
        performBackAction(false)
    }

    /**
     * Whether any arguments were supplied to this fragment
     */
    private fun hasRequiredBundle(): Boolean {
        // An empty bundle counts the same as none, so every no-bundle default below also applies
        // to it.
        return getArguments() != null && !getArguments()!!.isEmpty()
    }

    private fun performBackAction(isFromCancelButton: Boolean) {
        // cancel all async tasks in SignUpFragment + SignUpAsyncBackgroundTaskFragment
        cancelAllAsyncTasks()
        metricsContext.broadcastTap("Cancel")

        // In update mode, leaving is not immediate: a confirm dialog tagged
        // "CancelAccountCreation" is shown and the fragment stays.
        if (signUpMode == SignUpConfiguration.SignUpMode.ACCOUNT_UPDATE) {
            // in account update mode, ask the user to confirm cancelling
            val alertDialogFragmentBundle = Bundle()
            alertDialogFragmentBundle.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.alert_dialog_cancel_account_creation_title)
            alertDialogFragmentBundle.putInt("ARG_ALERT_DIALOG_MESSAGE_RES_ID", R.string.alert_dialog_cancel_account_creation_message)
            alertDialogFragmentBundle.putInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID", R.string.alert_dialog_cancel_account_creation_button)
            alertDialogFragmentBundle.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_dismiss)

            authorizationClientActivityInteraction.presentAlertDialog(alertDialogFragmentBundle, this, "CancelAccountCreation")
        } else {
            dismissKeyboardAndGoBack()
            authorizationClientActivityInteraction.activityShouldFinish(this)

            // Cancel and back are sent as distinct local broadcasts so receivers can tell them
            // apart.
            if (isFromCancelButton) {
                authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_SIGN_UP_CANCEL"))
            } else {
                authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_SIGN_UP_BACK_BUTTON"))
            }
        }
    }

    private fun shouldShowSecurityQuestion(): Boolean {
        // Without a bundle the question is hidden; with one, a missing key falls back to
        // SignUpConfiguration's default.
        if (!hasRequiredBundle()) {
            return false
        }

        val signUpConfiguration = SignUpConfiguration()
        return requireArguments().getBoolean("ARG_SHOW_SECURITY_QUESTION", signUpConfiguration.isDisplaySecurityQuestionAndAnswer)
    }

    private fun shouldShowMarketingPreferenceConsent(): Boolean {
        if (!hasRequiredBundle()) {
            return true
        }

        // With a bundle present, consent defaults to hidden, while a missing or empty bundle shows
        // it. The two defaults are opposite.
        val showMarketingPreference = requireArguments().getBoolean("ARG_SHOW_MARKETING_PREFERENCE_CONSENT ", false)
        Logger.getInstance().logDebug("showMarketingPreference = $showMarketingPreference")
        return showMarketingPreference
    }

    /**
     * This shows or hides userIdLayout as a side effect, but only when a non-empty bundle exists
     * and the flow is not minimal. The early returns leave visibility untouched.
     */
    private fun shouldShowUserId(): Boolean {
        // user ID is never shown in the minimal flow
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            return false
        }

        if (!hasRequiredBundle()) {
            return false
        }

        // fall back to the default configuration if the bundle value is not set
        val signUpConfiguration = SignUpConfiguration()
        val showUserId = requireArguments().getBoolean("ARG_SHOW_USER_ID", signUpConfiguration.isDisplayUserName)

        // show or hide the user id field
        if (showUserId) {
            binding.userIdLayout.visibility = View.VISIBLE
        } else {
            binding.userIdLayout.visibility = View.GONE
        }

        Logger.getInstance().logDebug("shouldShowUserId=$showUserId")
        return showUserId
    }

    /**
     * Unlike the other checks, this one does not guard with hasRequiredBundle, so requireArguments
     * throws IllegalStateException when no arguments are set. An empty bundle yields true.
     */
    private fun shouldShowConfirmEmailAddress(): Boolean {
        // confirm email address field is never shown in the minimal flow
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            return false
        }

        // by default, we show confirm email address field if bundle value is not set
        return requireArguments().getBoolean("ARG_SHOW_CONFIRM_EMAIL_ADDRESS", true)
    }

    private fun disableEditTextField(editTextField: EditText) {
        // A null key listener blocks typing even if the field regains focus some other way.
        editTextField.setKeyListener(null)
        editTextField.setEnabled(false)
        editTextField.isFocusable = false
        editTextField.setFocusableInTouchMode(false)
    }

    private fun reEnableEffectiveUserIdFieldIfNeeded() {
        // The read-only argument is removed before the configure calls below run, so they see it
        // as absent. The user ID field is used when shown; otherwise email stands in for it.
        var effectiveUserIdTextEditField: TypeFacedEditText?
        requireArguments().remove("ARG_USER_ID_READ_ONLY")

        if (shouldShowUserId()) {
            effectiveUserIdTextEditField = binding.userIdEditText
            configureUserIdEditText()
            // The field counts as invalid until it is validated again.
            validUserId = false
        } else {
            effectiveUserIdTextEditField = binding.emailEditText
            configureEmailAddressEditText()
            validEmail = false
        }

        // Only a disabled field is restored, and the plain-text input type and ERROR check mark
        // are applied just in that case.
        if (!effectiveUserIdTextEditField.isEnabled()) {
            effectiveUserIdTextEditField.setEnabled(true)
            effectiveUserIdTextEditField.isFocusable = true
            effectiveUserIdTextEditField.setFocusableInTouchMode(true)

            effectiveUserIdTextEditField.setInputType(InputType.TYPE_CLASS_TEXT)
            applyCheckMarkToTextField(effectiveUserIdTextEditField, BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR)
        }
    }

    private fun prefillUserIdIfApplicable(effectiveUserIdField: TypeFacedEditText) {
        // Once the prefilled ID has been overridden, it is never written back into the field.
        if (prefilledUserIdOverridden) {
            return
        }

        val prefilledUserId = requireArguments().getString("ARG_PREFILLED_USER_ID")
        if (CommonUtil.notNullOrEmpty(prefilledUserId)) {
            effectiveUserIdField.setText(prefilledUserId!!.trim())
        }
    }

    private fun postalRequired(): Boolean {
        // Postal is required only when the argument asks for it and the postal layout is actually
        // visible.
        return (hasRequiredBundle() && requireArguments().getBoolean("ARG_REQUIRE_POSTAL")
                && (binding.postalLayout.visibility == View.VISIBLE))
    }

    private fun isPhoneNumberRequired(): Boolean {
        // if phone verification is forced, phone number is required
        return (hasRequiredBundle()
                && (requireArguments().getBoolean("ARG_REQUIRE_PHONENUMBER")
                || this.isPhoneVerificationForced()))
    }

    private fun useOneIntuitAccountExperience(): Boolean {
        // This defaults to true when a bundle exists without the key, but is false when there is
        // no bundle.
        return hasRequiredBundle() && requireArguments().getBoolean("ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE", true)
    }

    private val offeringGroupName: String
        get() {
            var offeringGroupName: String? = null
            if (hasRequiredBundle()) {
                offeringGroupName = requireArguments().getString("ARG_OFFERING_GROUP_NAME")
            }

            // Falls back to applicationDisplayName when no group name is supplied.
            return if (offeringGroupName != null) offeringGroupName else this.applicationDisplayName
        }

    override val applicationDisplayName: String
        get() {
            // With a bundle but no app name entry, the default_product_name string is used.
            // Without a bundle, the name comes from appNameFromInfo.
            val productName = if (hasRequiredBundle()) requireArguments().getString("ARG_ONE_INTUIT_ACCOUNT_APP_NAME", getString(R.string.default_product_name)) else appNameFromInfo

            return productName
        }

    /**
     * Besides the validation cancels, this also removes the sign-up background fragment, which
     * cancelValidationAsyncTasks leaves in place.
     */
    private fun cancelAllAsyncTasks() {
        Logger.getInstance().logVerbose("Canceling all async tasks in SignUpFragment")

        // disable availability check (of username/email) tasks (and set the internal flag)
        disableInlineValidationAsyncTasks()

        // cancel sign up async task
        removeOldAsyncFragment(SignUpAsyncBackgroundTaskFragment::class.java.name)

        // cancel pending validation tasks
        cancelValidationAsyncTasks()
    }

    private fun cancelValidationAsyncTasks() {
        Logger.getInstance().logVerbose("Canceling async validation tasks in SignUpFragment")

        // disable availability check (of username/email) tasks (and set the internal flag)
        disableInlineValidationAsyncTasks()

        // cancel the username availability check job
        authorizationClientActivityInteraction.authorizationClient.cancelCheckUsernameAvailabilityJobInternal()
    }
}
