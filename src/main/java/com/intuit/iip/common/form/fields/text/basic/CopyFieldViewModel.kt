/*
 * A field that mirrors another field's text until the user edits it. Observers on the source
 * recompute visibility and, while shouldCopy holds, write the source text straight into this
 * field. The field is shown only when the source is visible, valid and its text passes
 * validateText. focusIn records the current text and focusOut compares against it, turning copying
 * off for good once the user has changed the value.
 */
package com.intuit.iip.common.form.fields.text.basic

import androidx.annotation.StringRes
import com.intuit.iip.common.form.fields.text.AutofillHint
import com.intuit.iip.common.form.fields.text.BaseTextFieldViewModel
import com.intuit.iip.common.form.fields.text.ContentType
import com.intuit.iip.common.form.fields.text.ITextFieldViewModel

class CopyFieldViewModel(
    @StringRes
    label: Int,
    @StringRes
    hint: Int?,
    @StringRes
    validationErrorMessage: Int,
    contentType: ContentType,
    autofillHint: AutofillHint = AutofillHint.Default,
    isRequired: Boolean,
    private val copyFrom: ITextFieldViewModel,
    private val validateText: (String) -> Boolean,
) :
    BaseTextFieldViewModel(
        label,
        hint,
        validationErrorMessage,
        contentType,
        autofillHint,
        isRequired
    ) {

    // shouldCopy stops copying values from copyFrom once the user has edited this field
    private var shouldCopy = true

    init {
        _visible.value = false
        copyFrom.valid.observeForever {
            updateVisibility()
        }
        copyFrom.visible.observeForever {
            updateVisibility()
        }
        copyFrom.data.observeForever {
            updateVisibility()
            if (shouldCopy) {
                // Writing _text directly skips formatText, error clearing and validate, so valid
                // and the icon stay as they were until the next validate.
                _text.value = it
            }
        }
    }

    override fun performValidation(): Boolean {
        return validateText.invoke(data.value ?: "")
    }

    private fun updateVisibility() {
        val copyFromText = copyFrom.data.value ?: ""
        // For example, if the source is valid with text "abc" but validateText("abc") returns
        // false, this field stays hidden.
        _visible.value =
                copyFrom.visible.value == true
                && copyFrom.valid.value == true
                && validateText.invoke(copyFromText)
    }

    /**
     * previousText is null until the first focusIn.
     */
    private var previousText: String? = null
    override fun focusIn() {
        super.focusIn()
        previousText = data.value
    }
    override fun focusOut() {
        super.focusOut()
        // The comparison is case-sensitive, so changing "abc" to "ABC" counts as an edit.
        // super.focusOut runs first, so the error is shown before copying stops.
        if (!previousText.equals(data.value, ignoreCase = false)) {
            // The user changed the value, so stop copying from copyFrom
            shouldCopy = false
        }
    }
}
