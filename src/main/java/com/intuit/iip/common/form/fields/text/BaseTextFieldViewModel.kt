/*
 * Base class for a text-field view-model that keeps the field's text, end icon, error message,
 * validity, visibility and focus as LiveData, each a protected mutable holder exposed read-only.
 * Edits enter through valueChanged, which formats the text, clears any error and calls validate.
 * validate combines the subclass's performValidation with the rule that an empty optional field
 * passes, then picks the end icon. The error message is only set by showValidationError, which
 * focusOut calls, so feedback appears when the user leaves the field rather than while typing.
 */
package com.intuit.iip.common.form.fields.text

import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.intuit.spc.authorization.R

abstract class BaseTextFieldViewModel(
    @StringRes
    override val label: Int,
    @StringRes
    override val hint: Int?,
    @StringRes
    val validationErrorMessage: Int?,
    override val contentType: ContentType,
    override val autofillHint: AutofillHint = AutofillHint.Default,
    private val isRequired: Boolean,
) : ITextFieldViewModel {
    abstract fun performValidation(): Boolean

    override val maxLength: Int? = null

    protected val _text = MutableLiveData("")
    override val data: LiveData<String> = _text

    @DrawableRes
    protected val _icon = MutableLiveData(NoIcon)
    override val icon: LiveData<Int> = _icon

    protected val _error = MutableLiveData<Int?>(null)
    override val error: LiveData<Int?> = _error

    /**
     * An optional field starts out valid because its initial text is empty, and an empty optional
     * field always passes validate.
     */
    protected val _valid = MutableLiveData(!isRequired)

    override val valid: LiveData<Boolean> = _valid

    protected val _visible = MutableLiveData(true)
    override val visible: LiveData<Boolean> = _visible

    protected val _hasFocus = MutableLiveData(false)
    override val hasFocus: LiveData<Boolean> = _hasFocus

    open fun formatText(text: String) = text
    override val editorAction: MutableLiveData<EditorAction> = MutableLiveData(EditorAction.FocusNextField)

    override fun valueChanged(newValue: String) {
        val formattedValue = formatText(newValue)
        // The update is skipped when the formatted text is unchanged, so a repeat of the same
        // value leaves a shown error in place.
        if (_text.value != formattedValue) {
            _text.value = formattedValue
            // Each real edit hides the error; it only comes back through showValidationError.
            _error.value = null
            validate()
        }
    }

    override fun imeDone() {
    }

    override fun validate() {
        // An empty optional field is valid even if performValidation rejects "": with isRequired
        // false and text "", the right side is true.
        _valid.value = performValidation() || (!isRequired && _text.value.isNullOrEmpty())
        if (_valid.value == true) {
            _error.value = null
        }
        // The icon is picked after validity is stored, because endIcon reads valid.
        _icon.value = endIcon()
    }

    @DrawableRes
    open fun endIcon() = when {
        valid.value == true && _text.value?.isNotEmpty() == true -> R.drawable.icon_correct
        _error.value != null -> R.drawable.icon_error
        else -> NoIcon
    }

    @CallSuper
    override fun focusIn() {
        if (_hasFocus.value != true) {
            _hasFocus.value = true
        }
    }

    @CallSuper
    override fun focusOut() {
        // The error is shown only when focus actually goes from held to lost, not on repeated
        // focusOut calls.
        if (_hasFocus.value != false) {
            _hasFocus.value = false
            showValidationError()
        }
    }

    override fun showValidationError() {
        // A valid field keeps its error value here; validate has already cleared it.
        if (valid.value == false) {
            _error.value = validationErrorMessage
            _icon.value = endIcon()
        }
    }

    companion object {
        @DrawableRes
        private const val NoIcon = 0
    }
}
