/*
 * A general text field whose rule is a caller-supplied predicate and which can carry a maximum
 * length. It also exposes its visibility as writable, so outside code can show or hide the field.
 */
package com.intuit.iip.common.form.fields.text.basic

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.form.fields.text.AutofillHint
import com.intuit.iip.common.form.fields.text.BaseTextFieldViewModel
import com.intuit.iip.common.form.fields.text.ContentType

class TextFieldViewModel(
    @StringRes
    label: Int,
    @StringRes
    hint: Int?,
    @StringRes
    validationErrorMessage: Int,
    contentType: ContentType,
    autofillHint: AutofillHint = AutofillHint.Default,
    isRequired: Boolean,
    override val maxLength: Int? = null,
    private val validateText: (String) -> Boolean,
) :
    BaseTextFieldViewModel(label, hint, validationErrorMessage, contentType, autofillHint, isRequired) {

    /**
     * The same _visible holder is returned as MutableLiveData, so values written by callers reach
     * every observer of visible.
     */
    override val visible: MutableLiveData<Boolean>
        get() = _visible
    override fun performValidation(): Boolean {
        // Null text is passed to validateText as "".
        return validateText.invoke(_text.value ?: "")
    }
}
