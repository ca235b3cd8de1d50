package com.intuit.spc.authorization.ui.signup

import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.text.HtmlCompat
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate

class SignUpFragment : BaseAuthorizationClientActivityFragment(),
        AlertDialogFragment.OnClickListener,
        View.OnClickListener,
        PhoneInputDelegate,
        SmartLockAccountSelectionHandler,
        ExternalIdentitySSOResource.IExternalIdentitySSOClient,
        CreatePasswordDelegate {

  private var helperTextSize: Int = 0
  private var linkTextColor: Int = 0
  private var labelTextColor: Int = 0
  /**
   * Gates the availability and async email checks, so local validation can run without triggering
   * them.
   */
  private var shouldExecuteValidationTasks: Boolean = false
  /**
   * Set once the email or user ID field holds something other than the prefilled user ID; nothing
   * here clears it.
   */
  private var prefilledUserIdOverridden: Boolean = false

  private var validEmail: Boolean = false
  private var validPassword: Boolean = false
  private var validPostal: Boolean = false
  private var validUserId: Boolean = false
  private var validConfirmEmail: Boolean = false
  private var validSecurityQuestionAnswer: Boolean = false

  private var addressCountry: String? = null
  private var signUpFlowType = SignUpConfiguration.SignUpFlowType.NORMAL

  /**
   * Returns true when the field just failed validation and its error row is shown, so the caller
   * can treat the editor action as handled.
   */
  private fun onEditorAction(editFieldType: EditFieldType): Boolean {
    when (editFieldType) {
      EditFieldType.EMAIL -> {
        validateEmail(binding.emailEditText.text.toString())
      }
      EditFieldType.CONFIRMEMAIL -> {
        validateConfirmEmail(binding.confirmEmailEditText.text.toString())
      }
      EditFieldType.USERID -> {
        validateUserId(binding.userIdEditText.text.toString())
      }
      EditFieldType.SECURITYQUESTIONANSWER -> {
        validateSecurityAnswer(binding.securityAnswerEditText.text.toString().trim())
      }
      else -> {
      }
    }
    if (editFieldType == EditFieldType.EMAIL && !validEmail) {
      setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_email_address)
      return true
    } else if (editFieldType == EditFieldType.CONFIRMEMAIL && !validConfirmEmail) {
      setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_confirm_email_address)
      return true
    } else if (editFieldType == EditFieldType.USERID && !validUserId) {
      setEditTextFieldErrorRowDisplayState(binding.userIdEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_user_id)
      return true
    } else if (editFieldType == EditFieldType.SECURITYQUESTIONANSWER && !validSecurityQuestionAnswer) {
      setEditTextFieldErrorRowDisplayState(binding.securityAnswerEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_security_question_answer)
      return true
    }
    return false
  }

  private fun validateEmailField() {
    removeEditTextFieldErrorRow(binding.emailEditText, R.id.warning_layout)
    val emailAddress = binding.emailEditText.text.toString().trim()
    if (binding.emailEditText.hasText()) {
      if (!fieldHasPrefilledUserId(binding.emailEditText)) {
        prefilledUserIdOverridden = true
      }
      validateEmail(emailAddress)
    }
    if (validEmail) {
      setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.PASSED)
      // With no user ID field, the email is also the username, so its availability is checked here
      // instead.
      if (!shouldShowUserId() && shouldExecuteValidationTasks) {
        checkUsernameAvailability(emailAddress)
      }
    } else {
      setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_email_address)
    }
    if (validEmail && shouldExecuteValidationTasks) {
      validateEmailAsync(emailAddress)
    }
    // A change to the email can make an earlier confirmation match stale, so the confirmation is
    // re-checked.
    if (binding.confirmEmailEditText.hasText()) {
      validateConfirmEmail(binding.confirmEmailEditText.text.toString())
      onConfirmEmailFocusOut()
    }
  }

  private fun validateConfirmEmailField() {
    val confirmEmailText = binding.confirmEmailEditText.text.toString()
    validateConfirmEmail(confirmEmailText.trim())
    if (!validConfirmEmail) {
      setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_confirm_email_address)
    }
  }

  private fun validateUserIdField() {
    if (shouldShowUserId()) {
      if (!fieldHasPrefilledUserId(binding.userIdEditText)) {
        prefilledUserIdOverridden = true
      }
      val username = binding.userIdEditText.text.toString().trim()
      validateUserId(username)
      if (validUserId && shouldExecuteValidationTasks) {
        checkUsernameAvailability(username)
      }
      if (validUserId) {
        setEditTextFieldErrorRowDisplayState(binding.userIdEditText, EditTextFieldErrorDisplayState.PASSED)
      } else {
        setEditTextFieldErrorRowDisplayState(binding.userIdEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_user_id)
      }
    }
  }

  private fun validateSecurityAnswerField() {
    val securityQuestionAnswer = binding.securityAnswerEditText.text.toString().trim()
    validateSecurityAnswer(securityQuestionAnswer)
    if (validSecurityQuestionAnswer) {
      setEditTextFieldErrorRowDisplayState(binding.securityAnswerEditText, EditTextFieldErrorDisplayState.PASSED)
    } else {
      setEditTextFieldErrorRowDisplayState(binding.securityAnswerEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_security_question_answer)
    }
  }

  private fun validatePostalField() {
    val postal = binding.postalEditText.text.toString().trim()
    validatePostal(postal)
    if (validPostal) {
      setEditTextFieldErrorRowDisplayState(binding.postalEditText, EditTextFieldErrorDisplayState.PASSED)
    } else {
      // Only a "US" country, in any case, gets the ZIP wording; any other country or null gets the
      // postal wording.
      setEditTextFieldErrorRowDisplayState(binding.postalEditText, EditTextFieldErrorDisplayState.ERROR,
              if ("US".equals(addressCountry, ignoreCase = true)) R.string.invalid_zip else R.string.invalid_postal)
    }
  }

  private fun validateAllFields() {
    // The minimal flow has only the phone field. In the normal flow email runs before confirm
    // email, because the confirmation check reads validEmail.
    if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
      binding.phoneInputView.validate()
    } else {
      validateEmailField()
      validateConfirmEmailField()
      validateUserIdField()
      binding.createPasswordView.validate()
      validateSecurityAnswerField()
      validatePostalField()
      binding.phoneInputView.validate()
    }
  }

  private fun getFirstFieldWithError(): View? {
    return if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
      if (!binding.phoneInputView.isValid) binding.phoneInputView.editText else null
    } else {
      // Checked in screen order, so the topmost bad field wins. Hidden optional fields are skipped
      // even when their flags are false.
      when {
        !validEmail -> binding.emailEditText
        !validConfirmEmail && binding.confirmEmailLayout.isShown -> binding.confirmEmailEditText
        !validUserId && shouldShowUserId() -> binding.userIdEditText
        !validPassword -> binding.createPasswordView
        !validSecurityQuestionAnswer && shouldShowSecurityQuestion() -> binding.securityAnswerEditText
        !validPostal && postalRequired() -> binding.postalEditText
        !binding.phoneInputView.isValid -> binding.phoneInputView.editText
        else -> null
      }
    }
  }

  private fun configureMoneyTransmitterLicense() {
    val moneyTransmitterLicenseUrl = requireArguments().getString("ARG_MTL_URL")
    // The license row stays hidden unless a non-empty URL is passed in the arguments.
    if (CommonUtil.notNullOrEmpty(moneyTransmitterLicenseUrl)) {
      binding.MTLLinkTV.visibility = View.VISIBLE
      binding.MTLLinkTV.setLinkTextColor(linkTextColor)
      binding.MTLLinkTV.setTextSize(helperTextSize.toFloat())
      // Turn the link text inside the license message into an anchor to the license URL
      val MTLString = getString(R.string.money_transit_license_message).replace(
              getString(R.string.money_transit_licenses_link),
              "<a href=\"$moneyTransmitterLicenseUrl\">${getString(R.string.money_transit_licenses_link)}</a>")
      binding.MTLLinkTV.text = HtmlCompat.fromHtml(MTLString, HtmlCompat.FROM_HTML_MODE_LEGACY)
      binding.MTLLinkTV.movementMethod = LinkMovementMethod.getInstance()
      CommonUtil.applyDefensiveURLSpan(binding.MTLLinkTV, authorizationClientActivityInteraction,
              requireArguments().getBoolean("ARG_MTL_EXT_BROWSER", false))
    }
  }

  private fun validateUserId(userId: String) {
    // Blank input is rejected before the validator sees it.
    validUserId = !userId.trim().isEmpty() && signUpValidator.createUserIdValidator.isValid(userId)
  }

  private fun validateEmail(emailAddress: String) {
    if (!emailAddress.trim().isEmpty()) {
      validEmail = (emailAddress.length < 256 && emailAddress.length > 4 && !emailAddress.contains(" ") && !emailAddress.contains("\t")
              && signUpValidator.emailAddressValidator.isValid(emailAddress))
      if (validEmail) {
        if (shouldShowConfirmEmailAddress()) {
          // The confirm field is revealed only after the user types an address that differs from
          // the prefilled user ID.
          if (binding.emailEditText.isTextChangedByUser) {
            if (!fieldHasPrefilledUserId(binding.emailEditText)) {
              binding.confirmEmailLayout.visibility = View.VISIBLE
            }
          }
          if (binding.confirmEmailEditText.hasText()) {
            validateConfirmEmail(binding.confirmEmailEditText.text.toString())
          }
        }
      }
    } else {
      validEmail = false
    }
  }

  private fun validateConfirmEmail(confirmEmail: String?) {
    // A confirmation never passes while the email itself is invalid.
    if (!validEmail) {
      validConfirmEmail = false
      return
    }
    var email = ""
    try {
      // If reading the field throws, email stays empty, so any non-blank confirmation fails.
      email = binding.emailEditText.text.toString()
    } catch (ignored: Exception) {
    }
    if (confirmEmail != null) {
      validConfirmEmail = email.trim().equals(confirmEmail.trim(), ignoreCase = true)
    } else {
      validConfirmEmail = false
    }
  }

  private fun onConfirmEmailFocusOut() {
    binding.confirmEmailTV.setTextColor(labelTextColor)
    validateConfirmEmailField()
  }

  private fun validateSecurityAnswer(securityQuestionAnswer: String) {
    // Length must be 2 to 63, so "ab" passes and "a" fails. Callers trim first, so surrounding
    // spaces do not count.
    validSecurityQuestionAnswer = (!securityQuestionAnswer.isBlank() &&
            securityQuestionAnswer.length > 1 &&
            securityQuestionAnswer.length < 64)
  }

}
