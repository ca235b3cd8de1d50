package com.intuit.spc.authorization.ui.signup

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import com.intuit.iip.common.util.CountryUtil
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.iip.common.util.extensions.getCurrentOrientation
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment.EditFieldType
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.CountryAdapter
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import java.util.Locale

class SignUpFragment :
    BaseAuthorizationClientActivityFragment(),
    AlertDialogFragment.OnClickListener,
    View.OnClickListener, PhoneInputDelegate,
    SmartLockAccountSelectionHandler,
    ExternalIdentitySSOResource.IExternalIdentitySSOClient,
    CreatePasswordDelegate {

    private var signUpFlowType = SignUpConfiguration.SignUpFlowType.NORMAL

    private var countryList: MutableList<Country> = ArrayList()
    private var addressCountry: String? = null
    private var selectedCountry: Country? = null

    private var postalLength = 0
    private var validEmail = false
    private var validConfirmEmail = false
    private var validPostal = false

    private var overrideEmailAutoFillFlag = false

    private var previousOrientationForEmailField = 0
    private var linkTextColor: Int = 0
    private var labelTextColor: Int = 0

    private fun configureEmailAddressEditText() {
        // The minimal flow sets up no email listeners.
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            return
        }
        if (!shouldShowUserId()) {
            prefillUserIdIfApplicable(binding.emailEditText)
            if (binding.emailEditText.hasText()) {
                validateEmail(binding.emailEditText.text.toString())
                // Disable the email field if it is valid and the read only argument is passed
                if (validEmail && requireArguments().getBoolean("ARG_USER_ID_READ_ONLY")) {
                    disableEditTextField(binding.emailEditText)
                    // Returning here leaves the read-only field with none of the listeners below.
                    return
                }
            }
        }
        binding.emailEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                binding.emailTV.setTextColor(labelTextColor)
                validateEmailField()
            } else {
                // Typing the email manually clears the autofill override
                overrideEmailAutoFillFlag = false
                // The orientation is recorded on every focus gain, so the first focus after a
                // rotation skips the sign-in hint.
                if (previousOrientationForEmailField == requireActivity().getCurrentOrientation()) {

                    showSignInHintIfPossible()
                }

                previousOrientationForEmailField =
                    requireActivity().getCurrentOrientation()

                binding.emailTV.setTextColor(linkTextColor)
                binding.emailEditText.hint = null
                binding.emailTV.visibility = View.VISIBLE
            }
        }
        binding.emailEditText.setOnFocusOutTextChangedListener { editText: EditText, text: CharSequence, wasAutoFilled: Boolean ->
            broadcastFocusOutMetricsEvent(
                "Email",
                text,
                overrideEmailAutoFillFlag || wasAutoFilled
            )
        }
        binding.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

            override fun afterTextChanged(arg0: Editable) {
                // An empty email leaves both error rows as they were, but the password view is
                // still revalidated on every edit.
                if (binding.emailEditText.hasText()) {
                    validateEmail(arg0.toString())
                    if (validEmail) {
                        setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.PASSED)
                    } else {
                        setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.DEFAULT)
                    }
                    // Confirm email only passes while the email itself is valid, so it is
                    // rechecked on each email change.
                    validateConfirmEmail(binding.confirmEmailEditText.text.toString())
                    if (validConfirmEmail && validEmail) {
                        setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.PASSED)
                    } else {
                        setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.DEFAULT)
                    }
                }
                binding.createPasswordView.validate()
            }
        })
        binding.emailEditText.setOnEditorActionListener { _, i, _ ->
            var result = false
            if (i == EditorInfo.IME_ACTION_NEXT) {
                result = onEditorAction(EditFieldType.EMAIL)
                // Next moves to the first shown and focusable field in the order confirm email,
                // user ID, then the password view.
                when {
                    binding.confirmEmailEditText.isShown && binding.confirmEmailEditText.isFocusable ->
                        binding.confirmEmailEditText.requestFocus()
                    binding.userIdEditText.isShown && binding.userIdEditText.isFocusable ->
                        binding.userIdEditText.requestFocus()
                    else ->
                        binding.createPasswordView.requestFocus()
                }
            }
            // Only IME_ACTION_NEXT is handled; other actions return false so the default handling
            // still runs.
            result
        }
        binding.confirmEmailEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                onConfirmEmailFocusOut()
            } else {
                binding.confirmEmailTV.setTextColor(linkTextColor)
                binding.confirmEmailEditText.hint = null
                binding.confirmEmailTV.visibility = View.VISIBLE
            }
        }
        binding.confirmEmailEditText.setOnFocusOutTextChangedListener { editText: EditText, text: CharSequence, wasAutoFilled: Boolean ->
            broadcastFocusOutMetricsEvent(
                "Confirm Email",
                text,
                wasAutoFilled
            )
        }
        binding.confirmEmailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(arg0: Editable) {
                validateConfirmEmail(arg0.toString())
                if (validConfirmEmail && validEmail) {
                    setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.PASSED)
                } else {
                    setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.DEFAULT)
                }
            }
        })
        binding.confirmEmailEditText.setOnEditorActionListener { _, i, _ ->
            var result = false
            if (i == EditorInfo.IME_ACTION_NEXT) {
                result = onEditorAction(EditFieldType.CONFIRMEMAIL)
                when {
                    binding.userIdEditText.isShown && binding.userIdEditText.isFocusable ->
                        binding.userIdEditText.requestFocus()
                    else ->
                        binding.createPasswordView.requestFocus()
                }
            }
            result
        }
    }

    private fun configureCountryAndPostalCode() {
        // The minimal flow has no country or postal code fields, and without the required bundle
        // nothing here is set up.
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            return
        }
        if (!hasRequiredBundle()) {
            return
        }
        // Defaults the address country to the phone country code, so that country is listed first.
        addressCountry = PhoneInputUtil.getPhoneCountryCode(requireContext())
        configureCountrySpinner()
        configurePostalCodeField()
    }

    private fun configureCountrySpinner() {
        // Without a provided country list the country drop down is not shown
        val list = requireArguments().getStringArrayList("ARG_COUNTRIES_LIST_PROVIDED")
        if (list != null && list.isNotEmpty()) {
            binding.countryLayout.visibility = View.VISIBLE
            // The list is filled only once, so a repeat call reuses the filtered list and only
            // reorders it.
            if (countryList.isEmpty()) {
                countryList.addAll(
                    CountryUtil.filterCountryList(
                        CountryUtil.readSortedCountryListFromFile(
                            requireActivity().applicationContext
                        ),
                        list
                    )
                )
            }
            // Rearrange countryList with phone country code on top.
            for (index in countryList) {
                // Removing and reinserting during the for-each is only safe because of the break;
                // iterating on after the change would throw ConcurrentModificationException. The
                // first entry whose iso2 equals addressCountry moves to index 0, and the order of
                // the rest is kept.
                if (index.iso2 == addressCountry) {
                    countryList.remove(index)
                    countryList.add(0, index)
                    break
                }
            }
            binding.countrySpinner.adapter = getCountryAdapter(countryList)
            binding.countrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }

                // Keeps selectedCountry, addressCountry, the postal field and its length limit in
                // step with the spinner.
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    selectedCountry = binding.countrySpinner.getItemAtPosition(position) as Country
                    // Both !! throw if the spinner item or its iso2 is null.
                    addressCountry = selectedCountry!!.iso2!!.toUpperCase(Locale.getDefault())
                    configurePostalCodeField()

                    // Phone Country dropdown should have pre-selected input same as address country
                    if (binding.phoneInputView.formattedNationalNumber.isEmpty()) {
                        binding.phoneInputView.selectCountry(selectedCountry)
                    }
                    clearPostalCodeIfInvalid()
                    // Input filters only limit later edits, so an existing code that is no longer
                    // valid is cleared first rather than left over-long. The length comes from
                    // postalLength as it stands after configurePostalCodeField has run.
                    binding.postalEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(postalLength))
                }

                private fun clearPostalCodeIfInvalid() {
                    val postalCode = binding.postalEditText.text.toString()
                    validatePostal(postalCode.trim())
                    if (!validPostal) {
                        binding.postalEditText.setText("")
                    }
                }
            }
        }
    }

    /**
     * Entries show the country name and hide the country code.
     */
    private fun getCountryAdapter(countryList: List<Country>): CountryAdapter {
        return CountryAdapter(requireContext(), countryList).apply {
            setHideCountryCode(true)
            setUseCountryNameForView(true)
        }
    }

    /**
     * Postal change listeners are only attached when the field is displayed.
     */
    private fun configurePostalCodeField() {
        if (displayPostalFieldIfNeeded()) {
            setPostalCodeChangeListeners()
        }
    }
}
