/*
 * Checks an EditText's text with a supplied validator function and shows the outcome through an
 * error container, the field background and a trailing icon. Each text change revalidates with
 * errors forced hidden, so typing shows only the pass icon or no icon. It then reports validity to
 * the optional callback. Callers call validate with forceHideErrors false to show failure
 * messages. The latest result is kept for isValid.
 */
package com.intuit.spc.authorization.ui.common.view.validatededittext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.intuit.spc.authorization.R

class EditTextValidator(
        private val editText: EditText,
        private val errorContainerView: View,
        private val errorTextView: TextView,
        private val validator: (String) -> ValidationResult
) {
    /**
     * This is null until the first validation, so isValid returns false before any text change or
     * validate call.
     */
    private var lastValidationResult: ValidationResult? = null

    var isRequired = true
    var actionAfterValidation: ((Boolean) -> Unit)? = null

    init {
        hideErrorMessage()

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // While the user types, a failed result only clears the icon and hides the error.
                validate(changeErrorState = true, forceHideErrors = true)
                actionAfterValidation?.invoke(isValid())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    fun isValid(): Boolean {
        return lastValidationResult is ValidationResult.Passed
    }

    /**
     * @param changeErrorState Determines whether validation failures should trigger updates to any visible error state.
     * @param forceHideErrors Determines whether invalid inputs should have errors forcibly hidden. This is used to negate the
     * error updates [changeErrorState] allows to follow user input on each individual field.
     */
    fun validate(changeErrorState: Boolean, forceHideErrors: Boolean) {
        val inputText = editText.text.toString()

        // An optional field that is empty or only whitespace passes without calling the validator,
        // and it gets no icon.
        val skipValidation = !isRequired && inputText.isBlank()

        val validationResult = if (skipValidation) ValidationResult.Passed else validator(inputText)

        lastValidationResult = validationResult

        // A failure with changeErrorState false updates only the stored result and leaves the
        // views as they were.
        if (validationResult is ValidationResult.Passed) {
            hideErrorMessage()

            if (skipValidation) {
                setValidationIconDrawable(0)
            } else {
                setValidationIconDrawable(R.drawable.icon_correct)
            }
        } else if (validationResult is ValidationResult.Failed && changeErrorState) {
            if (forceHideErrors) {
                hideErrorMessage()
                setValidationIconDrawable(0)
            } else {
                showErrorMessage(validationResult.message)
                setValidationIconDrawable(R.drawable.icon_error)
            }
        }
    }

    private fun hideErrorMessage() {
        errorContainerView.visibility = View.GONE
        editText.setBackgroundResource(R.drawable.edit_text_style)
    }

    private fun showErrorMessage(message: String) {
        errorContainerView.visibility = View.VISIBLE
        errorTextView.text = message
        // Resource 0 removes the styled background while the error shows, and hideErrorMessage
        // restores it.
        editText.setBackgroundResource(0)
    }

    private fun setValidationIconDrawable(@DrawableRes iconDrawableRes: Int) {
        // Only the right-side drawable is set, and 0 clears it.
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconDrawableRes, 0)
    }
}
