/*
 * Holds a password field and a confirmation field and reports validity to the delegate after every
 * text change. Valid means the password passes PasswordValidator for the delegate's user ID and,
 * unless the confirmation is hidden, the confirmation equals it exactly. validate(), which also
 * runs when the password field loses focus, additionally sets the error row. The delegate must be
 * set before typing begins; without one, nothing is reported.
 */
package com.intuit.spc.authorization.ui.common.view.createpassword

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import com.intuit.iip.common.validators.password.PasswordValidator
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState
import com.intuit.spc.authorization.ui.common.view.BaseInputView

/**
 * The sign-up form's password and its confirmation. The password must pass the password rules
 * ([PasswordValidator]) against the user ID the [CreatePasswordDelegate] names, and the
 * confirmation must repeat it unless it is hidden.
 */
class CreatePasswordView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseInputView(context, attrs, defStyleAttr) {

    private var delegate: CreatePasswordDelegate? = null
    /**
     * When true, the confirmation is gone from view and is not compared.
     */
    private var hiddenConfirmPassword = false
    private var offeringId: String? = null
    private var screenId: String? = null
    private val passwordValidator = PasswordValidator()

    override val editTextField: TypeFacedEditText
    private val confirmPasswordEditText: TypeFacedEditText

    init {
        orientation = VERTICAL
        inflate(getContext(), R.layout.view_create_password, this)
        editTextField = findViewById(R.id.create_password_edit_text)
        confirmPasswordEditText = findViewById(R.id.confirm_password_edit_text)
        // Both fields share this watcher, so editing either field re-checks both.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                delegate?.onPasswordChanged(isValid())
            }
        }
        editTextField.addTextChangedListener(watcher)
        confirmPasswordEditText.addTextChangedListener(watcher)
        // Errors appear only when the password field loses focus, not on every keystroke.
        editTextField.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) validate() }
        confirmPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) delegate?.handleCreatePasswordEditorAction()
            // Returning false leaves the action unconsumed, so the keyboard's default handling
            // still runs after the delegate's.
            false
        }
    }

    fun setCreatePasswordDelegate(delegate: CreatePasswordDelegate) {
        this.delegate = delegate
    }

    fun setOfferingId(offeringId: String?) {
        this.offeringId = offeringId
    }

    fun setScreenId(screenId: String) {
        this.screenId = screenId
    }

    fun setHiddenConfirmPassword(hidden: Boolean) {
        hiddenConfirmPassword = hidden
        // GONE also removes the field's space from the layout.
        confirmPasswordEditText.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    fun getPassword(): String = editTextField.text.toString()

    private fun isPasswordValid(): Boolean {
        val userId = delegate?.getUserId()
        // The same user ID fills both context arguments. It is null when no delegate is set.
        return passwordValidator.isValid(PasswordValidator.ValidationContext(getPassword(), userId, userId))
    }

    /**
     * For example, a password that passes the rules with confirmation "abd" against password "abc"
     * is invalid, unless the confirmation is hidden.
     */
    private fun isValid(): Boolean =
        isPasswordValid() && (hiddenConfirmPassword || confirmPasswordEditText.text.toString() == getPassword())

    /** Checks the password and shows the rule it breaks, or that the confirmation differs. */
    fun validate() {
        when {
            // An empty password shows no error, whatever the confirmation holds.
            getPassword().isEmpty() -> setEditTextFieldErrorRowDisplayState(EditTextFieldErrorDisplayState.DEFAULT)
            !isPasswordValid() -> setEditTextFieldErrorRowDisplayState(EditTextFieldErrorDisplayState.ERROR, R.string.create_password_rules)
            // The password already passed the rules here, so this failure can only be a
            // confirmation mismatch.
            !isValid() -> setEditTextFieldErrorRowDisplayState(EditTextFieldErrorDisplayState.ERROR, R.string.create_password_mismatch)
            else -> setEditTextFieldErrorRowDisplayState(EditTextFieldErrorDisplayState.PASSED)
        }
        // The delegate is told the same result the watcher would report.
        delegate?.onPasswordChanged(isValid())
    }
}
