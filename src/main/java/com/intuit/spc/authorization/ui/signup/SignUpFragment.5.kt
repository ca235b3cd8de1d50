package com.intuit.spc.authorization.ui.signup

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.handshake.CheckUsernameAvailabilityCompletionHandler
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment.EditFieldType
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate

class SignUpFragment : BaseAuthorizationClientActivityFragment(), AlertDialogFragment.OnClickListener, View.OnClickListener, PhoneInputDelegate, SmartLockAccountSelectionHandler, ExternalIdentitySSOResource.IExternalIdentitySSOClient, CreatePasswordDelegate {

    private var labelTextColor = 0
    private var linkTextColor = 0

    private var validEmail = false
    private var validUserId = false
    private var validPhone = false
    private val editTextFieldErrorRows = HashMap<TypeFacedEditText, LinearLayout>()

    private fun removeEditTextFieldErrorRow(editTextField: TypeFacedEditText, layoutId: Int) {
        val errorRow = editTextFieldErrorRows[editTextField]
        // only remove the row if it is the one inflated from the given layout
        if (errorRow != null && errorRow.id == layoutId) {
            (editTextField.parent as LinearLayout).removeView(errorRow)
            // The map entry is dropped together with the view so a later lookup does not return a
            // detached row.
            editTextFieldErrorRows.remove(editTextField)
        }
    }

    fun setEditTextFieldErrorRowDisplayState(
        editTextField: TypeFacedEditText,
        state: EditTextFieldErrorDisplayState?,
        @StringRes vararg errorMessageStringId: Int,
    ) {
        val errorRow = getEditTextFieldErrorRow(editTextField, editTextFieldErrorRows, binding.root)
        when (state) {
            EditTextFieldErrorDisplayState.ERROR -> {
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.ERROR)
                val errorTextView: TypeFacedTextView = errorRow.findViewById(R.id.edit_text_error_layout_text_view)
                // ERROR and WARNING need at least one string id; an empty vararg throws here.
                // Extra ids are ignored.
                errorTextView.setText(errorMessageStringId[0])
                errorTextView.setBackgroundColor(
                    ContextCompat.getColor(
                        requireActivity().applicationContext,
                        R.color.edit_text_error_layout_background_color,
                    ),
                )
                // The error row stays hidden while the field has focus, so it appears only after
                // the user leaves the field.
                errorRow.visibility = if (!editTextField.hasFocus()) View.VISIBLE else View.GONE
            }
            EditTextFieldErrorDisplayState.PASSED -> {
                errorRow.visibility = View.GONE
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.PASSED)
            }
            EditTextFieldErrorDisplayState.WARNING -> {
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.WARNING)
                val errorTextView: TypeFacedTextView = errorRow.findViewById(R.id.edit_text_error_layout_text_view)
                errorTextView.setText(errorMessageStringId[0])
                errorTextView.setBackgroundColor(
                    ContextCompat.getColor(
                        requireActivity().applicationContext,
                        R.color.edit_text_warning_layout_background_color,
                    ),
                )
                errorRow.visibility = if (!editTextField.hasFocus()) View.VISIBLE else View.GONE
            }
            else -> {
                errorRow.visibility = View.GONE
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.DEFAULT)
            }
        }
    }

    override fun phoneNumberChanged(isValid: Boolean, country: Country, phoneNumber: String) {
        Logger.getInstance().logInfo(
            "phoneNumberChanged called: valid = " + (if (isValid) "true" else "false") +
                " Country = " + country.countryCode + " Number = " + phoneNumber,
        )
        // Only the flag is updated; the phone field's UI is left to the phone input view.
        validPhone = isValid
    }

    private fun setEditTextFieldWarningRowDisplayStateWithDynamicString(
        editTextField: TypeFacedEditText,
        suggestedEmail: String,
    ) {
        val emailSuggestionFormatString = requireActivity().applicationContext.getString(R.string.email_suggestion)
        // Fills the suggested address into the resource's format string.
        val emailSuggestion = emailSuggestionFormatString.format(suggestedEmail)

        applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.WARNING)

        // Requests the warning layout, whose row carries the suggested-email button used below.
        val editTextFieldErrorRow = getEditTextFieldErrorRow(
            editTextField,
            editTextFieldErrorRows,
            binding.root,
            R.layout.sign_up_warning_layout,
        )

        val emailErrorTextView = editTextFieldErrorRow.findViewById<TypeFacedTextView>(R.id.edit_text_error_layout_text_view)
        emailErrorTextView.text = emailSuggestion

        // Unlike the ERROR and WARNING cases, the suggestion is shown even while the field has
        // focus.
        editTextFieldErrorRow.visibility = View.VISIBLE

        val suggestedEmailButton = editTextFieldErrorRow.findViewById<Button>(R.id.suggested_email_Button)
        configureSuggestedEmailButton(suggestedEmailButton, suggestedEmail)
    }

    private fun configureUserIdEditText() {
        if (!shouldShowUserId()) {
            binding.userIdLayout.visibility = View.GONE
        } else {
            // Configure the User ID Edit Text field
            prefillUserIdIfApplicable(binding.userIdEditText)

            // Validate the prefilled value first so validUserId is current before the read-only
            // check.
            validateUserId(binding.userIdEditText.text.toString())
            // The field is locked only when the prefilled value passes validation; an invalid
            // prefill stays editable even if the read-only argument is set.
            if (this.validUserId && requireArguments().getBoolean("ARG_USER_ID_READ_ONLY")) {
                disableEditTextField(binding.userIdEditText)
            } else {
                InstrumentationCallbacks.setOnFocusChangeListenerCalled(
                    binding.userIdEditText,
                    View.OnFocusChangeListener { _: View, hasFocus: Boolean ->
                        if (!hasFocus) {
                            binding.userIdTV.setTextColor(labelTextColor)
                            validateUserIdField()

                        } else {
                            binding.userIdTV.setTextColor(linkTextColor)
                            binding.userIdEditText.hint = null
                            binding.userIdTV.visibility = View.VISIBLE
                        }
                    },
                )
                // Add event logging for Sign up user_Id field
                binding.userIdEditText.setOnFocusOutTextChangedListener { editText, text: CharSequence, hasValue -> broadcastFocusOutMetricsEvent("User ID", text, hasValue) }
                binding.userIdEditText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        // The hint is cleared and the label shown only for non-empty text;
                        // clearing the field does not bring the hint back.
                        if (s.toString().isNotEmpty()) {
                            binding.userIdEditText.hint = null
                            binding.userIdTV.visibility = View.VISIBLE
                        }
                        validateUserId(s.toString())

                        // modify the user ID visual edits
                        if (validUserId) {
                            setEditTextFieldErrorRowDisplayState(binding.userIdEditText, EditTextFieldErrorDisplayState.PASSED)
                        } else {
                            // While typing, an invalid ID only resets the check mark and never
                            // shows the error row; the error text is left to the focus-out path.
                            applyCheckMarkToTextField(binding.userIdEditText, EditTextFieldErrorDisplayState.DEFAULT)
                        }

                        // The password view is revalidated on every user ID edit, so its state is
                        // recomputed whenever the ID changes.
                        binding.createPasswordView.validate()
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                })
                binding.userIdEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                    var handled = false
                    // Only the Next action is handled. Other actions return false so default IME
                    // handling still runs. Focus moves to the password field whatever
                    // onEditorAction returns.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        handled = this@SignUpFragment.onEditorAction(EditFieldType.USERID)

                        binding.createPasswordView.requestFocus() // go to the password field
                    }
                    handled
                }
            }
        }
    }

    private fun validateEmailAsync(email: String) {
        var shouldSkipValidation = false

        if (!CommonUtil.notNullOrEmpty(email)) {
            shouldSkipValidation = true
            Logger.getInstance().logWarn("skipping validateEmailAsync() due to problem getting text from email edit text field")
        } else if ( !shouldShowUserId() && fieldHasPrefilledUserId(binding.emailEditText)) {
            shouldSkipValidation = true
            Logger.getInstance().logDebug("skipping validateEmailAsync() because Email Field has Prefilled Email Address")
        }

        if (shouldSkipValidation) {
            return
        }

        validatorViewModel.validateEmail(email)
    }

    private fun checkUsernameAvailability(userId: String) {
        var shouldSkipCheck = false
        if (!CommonUtil.notNullOrEmpty(userId)) {
            shouldSkipCheck = true
            Logger.getInstance().logWarn("skipping username availability check due to missing userId")
        }

        if (shouldSkipCheck) {
            return
        }

        authorizationClient.checkUsernameAvailabilityAsync(
            userId,
            object : CheckUsernameAvailabilityCompletionHandler() {
                override fun onCheckUsernameAvailableSuccess(usernameAvailable: Boolean) {
                    Logger.getInstance()
                        .logDebug("Username is " + (if (usernameAvailable) "" else "NOT ") + " available")
                    // Only an unavailable result changes state; an available name leaves the
                    // validity flags as they were.
                    if (!usernameAvailable) {
                        // The error is put on whichever field acts as the username: user ID when
                        // shown, otherwise email.
                        if (shouldShowUserId()) {
                            validUserId = false
                            applyCheckMarkToTextField(binding.userIdEditText, EditTextFieldErrorDisplayState.ERROR)
                        } else {
                            validEmail = false
                            applyCheckMarkToTextField(binding.emailEditText, EditTextFieldErrorDisplayState.ERROR)
                        }
                        val arguments = Bundle()
                        arguments.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.user_id_unavailable_alert_title)
                        arguments.putInt("ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID", R.layout.alert_three_vertically_layed_out_buttons)
                        arguments.putInt( "ARG_ALERT_STACKED_BUTTON0_LABEL_ID", R.string.alert_sign_in)
                        // The second button's label matches the field in use: choose a different
                        // ID or use a different email.
                        if(shouldShowUserId()) arguments.putInt("ARG_ALERT_STACKED_BUTTON1_LABEL_ID", R.string.alert_userid_availability_choose_different_id) else arguments.putInt("ARG_ALERT_STACKED_BUTTON1_LABEL_ID", R.string.alert_email_availability_use_different_email)

                        authorizationClientActivityInteraction.presentAlertDialog( arguments, this@SignUpFragment, "CheckUsernameAvailability")
                        broadcastMetricsEvent("Account Already Exists", null, null, null, "page", "pageView")
                    }
                }

                // A failed check is only logged; the flags stay unchanged and no dialog is shown.
                override fun onCheckUsernameAvailableFailed(exception: Exception) {
                    Logger.getInstance().log(exception)
                }
            })
    }
}
