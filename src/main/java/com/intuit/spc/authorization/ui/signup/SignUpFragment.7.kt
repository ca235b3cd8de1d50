package com.intuit.spc.authorization.ui.signup

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.iip.common.hideKeyboard
import com.intuit.iip.common.util.getListOfSecurityQuestionMetaData
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration.SignUpFlowType
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration.SignUpMode

class SignUpFragment : BaseAuthorizationClientActivityFragment(), AlertDialogFragment.OnClickListener, View.OnClickListener,
    PhoneInputDelegate, SmartLockAccountSelectionHandler, ExternalIdentitySSOResource.IExternalIdentitySSOClient,
    CreatePasswordDelegate {

    private var validPostal = false
    /**
     * This stays 0 until displayPostalFieldIfNeeded picks a country. It becomes 5 for a US ZIP and
     * 6 for a Canadian postal code, and it is left unchanged when the row is hidden.
     */
    private var postalLength = 0

    /**
     * While this is true, the next spinner selection is not reported. It is cleared on that
     * selection, so only one selection is skipped.
     */
    private var isSecurityQuestionLayoutInitialization = false

    private var addressCountry: String? = null
    private var signUpMode = SignUpMode.ACCOUNT_CREATION
    private var signUpFlowType = SignUpFlowType.NORMAL

    private var linkTextColor = 0
    private var labelTextColor = 0

    private fun setPostalCodeChangeListeners() {
        // Gaining focus highlights the label, clears the hint and shows the label. Losing focus
        // restores the label color and validates the field.
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(binding.postalEditText, object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    binding.postalTV.setTextColor(labelTextColor)
                    validatePostalField()
                } else {
                    binding.postalTV.setTextColor(linkTextColor)
                    binding.postalEditText.hint = null
                    binding.postalTV.visibility = View.VISIBLE
                }
            }
        })

        binding.postalEditText.setOnFocusOutTextChangedListener(object :
            TypeFacedEditText.OnFocusOutTextChangedListener {
            override fun onFocusOutTextChanged(
                sender: EditText, text: CharSequence, wasAutofilled: Boolean,
            ) {
                broadcastFocusOutMetricsEvent("Postal Code", text, wasAutofilled)
            }

        })

        binding.postalEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // validPostal is read right after this call, so the row state reflects whatever
                // validatePostal leaves in it. A passing value shows PASSED and anything else
                // shows DEFAULT, never an error, while typing.
                validatePostal(editable.toString())
                if (validPostal) {
                    setEditTextFieldErrorRowDisplayState(
                        binding.postalEditText, EditTextFieldErrorDisplayState.PASSED
                    )
                } else {
                    setEditTextFieldErrorRowDisplayState(
                        binding.postalEditText, EditTextFieldErrorDisplayState.DEFAULT
                    )
                }
            }
        })
    }


    private fun displayPostalFieldIfNeeded(): Boolean {
        // The postal row is shown only outside the minimal flow, when ARG_SHOW_POSTAL is set and
        // the country is US or CA in any letter case. A null addressCountry matches neither, so
        // the row is hidden and false is returned.
        if (signUpFlowType != SignUpFlowType.MINIMAL && requireArguments().getBoolean("ARG_SHOW_POSTAL") && ("US".equals(
                addressCountry, ignoreCase = true
            ) || "CA".equals(addressCountry, ignoreCase = true))
        ) {
            binding.postalLayout.visibility = View.VISIBLE
            if ("US".equals(addressCountry, ignoreCase = true)) {
                binding.postalTV.setText(R.string.sign_up_zip)
                binding.postalEditText.setHint(R.string.sign_up_zip_hint)
                binding.postalEditText.inputType = InputType.TYPE_CLASS_NUMBER
                postalLength = 5
            } else if ("CA".equals(addressCountry, ignoreCase = true)) {
                binding.postalTV.setText(R.string.sign_up_postal)
                binding.postalEditText.setHint(R.string.sign_up_postal_hint)
                binding.postalEditText.inputType =
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
                        // The visible-password variation, together with the no-suggestions flag,
                        // keeps the keyboard from offering suggestions for the mixed letter-digit
                        // code. Cap characters makes the keyboard type upper case.
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                postalLength = 6
            }

            return true
        } else {
            binding.postalLayout.visibility = View.GONE

            return false
        }
    }

    private fun configureCancelButton() {
        // Cancel appears only outside the OneIntuit account experience, and only when the argument
        // is set; it defaults to false.
        if (!useOneIntuitAccountExperience() && requireArguments().getBoolean(
                "ARG_SIGNUP_DISPLAY_CANCEL_OPTION", false
            )
        ) {
            InstrumentationCallbacks.setOnClickListenerCalled(binding.cancelButton, View.OnClickListener {
                // The button background is swapped on tap, before the back action runs.
                binding.cancelButton.setBackgroundResource(R.drawable.secondary_button_without_shadow)
                performBackAction(true)
            })

        } else {
            hideCancelButton()
        }
    }

    private fun hideCancelButton() {
        binding.cancelButtonLayout.visibility = View.GONE
    }

    private fun configureSecurityQuestion() {
        if (signUpFlowType != SignUpFlowType.MINIMAL && shouldShowSecurityQuestion()) {
            val securityQuestionSet = getListOfSecurityQuestionMetaData(requireActivity())


            val questionArray = ArrayList<String>()
            val securityQuestionShortText: ArrayList<String> = ArrayList()
            // Both lists are filled in the same order, so a spinner position indexes
            // securityQuestionShortText directly.
            for ((securityQuestion, shortText) in securityQuestionSet) {
                questionArray.add(securityQuestion)
                securityQuestionShortText.add(shortText)
            }
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
                requireActivity(),
                R.layout.custom_spinner_dropdown_item, R.id.multiline_spinner_text_view, securityQuestionShortText
            )
            binding.securityQuestionsSpinner.setAdapter(adapter)


            binding.securityQuestionsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
                    val questionShortText: String = securityQuestionShortText[position]
                    // The selection made while the layout is being set up is not a user action
                    if (isSecurityQuestionLayoutInitialization) {
                        isSecurityQuestionLayoutInitialization = false
                    } else {
                        metricsContext.broadcastFieldFocusOut(
                            "Security Question", questionShortText.isNotEmpty(), false
                        )
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                    // When no question is selected, the answer is cleared so that no answer is
                    // left standing without a question.
                    binding.securityAnswerEditText.setText("")
                }
            }

            InstrumentationCallbacks.setOnFocusChangeListenerCalled(binding.securityAnswerEditText, object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        binding.securityAnswerTV.setTextColor(labelTextColor)
                        validateSecurityAnswerField()
                    } else {
                        binding.securityAnswerTV.setTextColor(linkTextColor)
                        binding.securityAnswerTV.visibility = View.VISIBLE
                        binding.securityAnswerEditText.hint = null
                    }
                }
            })

            binding.securityAnswerEditText.setOnFocusOutTextChangedListener(object :
                TypeFacedEditText.OnFocusOutTextChangedListener {
                override fun onFocusOutTextChanged(
                    sender: EditText, text: CharSequence, wasAutofilled: Boolean,
                ) {
                    broadcastFocusOutMetricsEvent("Security Question Answer", text, wasAutofilled)
                }

            })

            binding.securityAnswerEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    validateSecurityAnswer(editable.toString())
                }
            })

            binding.securityAnswerEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
            binding.securityAnswerEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                    // The return value comes from the shared handler, but focus moves on whether
                    // or not the action is consumed.
                    var consumed = false
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        consumed = this@SignUpFragment.onEditorAction(EditFieldType.SECURITYQUESTIONANSWER)

                        // After the answer, focus goes to the postal field when it is on screen
                        // and focusable. Otherwise it goes to the phone field.
                        if (binding.postalEditText.isShown && binding.postalEditText.isFocusable) {
                            binding.postalEditText.requestFocus()
                        } else {
                            binding.phoneInputView.editText.requestFocus()
                        }
                    }

                    return consumed
                }
            })
        } else {
            binding.securityQuestionLayout.visibility = View.GONE
        }
    }

    private fun validateFormAndTrySignUp(elementId: String) {
        // Moving focus to the dummy layout and clearing the phone field's focus runs each field's
        // focus-lost handling, such as the postal and answer checks, before the full validation.
        binding.dummyLayout.requestFocus()
        binding.phoneInputView.clearEditTextFocus()
        validateAllFields()
        // Only the first invalid field takes focus. The tap metric is sent only when the form
        // passes.
        val errorView: View? = getFirstFieldWithError()
        if (errorView == null) {
            metricsContext.broadcastTap(elementId)
            signUpAction()
        } else {
            errorView.requestFocus()
        }
    }

    private fun signUpAction() {
        authorizationClientActivityInteraction.dismissKeyboard()
        // The minimal flow always creates an account, even in ACCOUNT_UPDATE mode. Any mode other
        // than these two does nothing here.
        if (signUpMode == SignUpMode.ACCOUNT_CREATION || signUpFlowType == SignUpFlowType.MINIMAL) {
            createAccount()
        } else if (signUpMode == SignUpMode.ACCOUNT_UPDATE) {
            updateAccount()
        }
    }

    private fun configureSignUpButton() {
        setSignUpButtonStyle()
        // In migration mode the button uses the migration label, and the sign-in and legal rows
        // are hidden.
        if (isMigrationMode()) {
            binding.signUpButton.setText(R.string.sign_up_migration)
        }

        InstrumentationCallbacks.setOnClickListenerCalled(binding.signUpButton, View.OnClickListener {
            it.hideKeyboard()
            validateFormAndTrySignUp("Bottom Button")
        })
    }

    private fun setSignUpButtonStyle() {
        if (useOneIntuitAccountExperience()) {
            binding.signUpButton.setBackgroundResource(R.drawable.primary_button)
        } else {
            binding.signUpButton.setBackgroundResource(R.drawable.important_button)
        }
    }

    private fun configureSuggestedEmailButton(
        emailButton: Button?,
        email: String?
    ) {
        InstrumentationCallbacks.setOnClickListenerCalled(emailButton, View.OnClickListener {
            // The suggested address is trimmed before it fills the field. A null email is passed
            // through as null.
            binding.emailEditText.setText(email?.trim())
        })
    }

    private fun configureSignInLayout() {
        if (isMigrationMode()) {
            binding.signInLayout.visibility = View.GONE
        } else {
            InstrumentationCallbacks.setOnClickListenerCalled(binding.signInLayout, View.OnClickListener { toSignIn("Sign In Button") })
        }
    }

    private fun toSignIn(elementId: String) {
        // Async tasks are cancelled before the bundle check, so they stop even when the method
        // returns early.
        cancelAllAsyncTasks()
        if (!hasRequiredBundle()) {
            return
        }

        metricsContext.broadcastTap(elementId)
        // The activity is asked to finish before the sign-in request goes out. The broadcast
        // carries this fragment's arguments under INTENT_SIGNUP_FRAGMENT_OPTIONS.
        authorizationClientActivityInteraction.activityShouldFinish(this@SignUpFragment)
        val signInIntentBroadcast = Intent("ACTION_ON_SIGN_IN_REQUESTED")
        signInIntentBroadcast.putExtra("INTENT_SIGNUP_FRAGMENT_OPTIONS", requireArguments())
        authorizationClientActivityInteraction.sendLocalBroadcast(signInIntentBroadcast)
    }

    private fun configureLegalPrivacy() {
        if (isMigrationMode()) {
            binding.signUpLegalPrivacyLayout.legalPrivacyTv.visibility = View.GONE
        } else {
            configureLegalLinks(
                binding.signUpLegalPrivacyLayout.legalPrivacyTv,
                binding.signUpLegalPrivacyLayout.updatedOnTextView,
                false,
                getString(R.string.sign_up_license_privacy)
            )
        }
    }

}
