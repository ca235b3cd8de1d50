/*
 * A confirmation field that is always required and compares its text with another field's. It
 * stays hidden until that field is visible, valid and non-empty, and it passes only when both
 * texts match, ignoring case by default.
 */
package com.intuit.iip.common.form.fields.text.basic

import androidx.annotation.StringRes
import com.intuit.iip.common.form.fields.text.BaseTextFieldViewModel
import com.intuit.iip.common.form.fields.text.ITextFieldViewModel

class ConfirmFieldViewModel(
    @StringRes
    label: Int,
    @StringRes
    hint: Int?,
    @StringRes
    validationErrorMessage: Int,
    private val confirmFor: ITextFieldViewModel,
    private val ignoreCase: Boolean = true,
) :
    BaseTextFieldViewModel(
        label,
        hint,
        validationErrorMessage,
        confirmFor.contentType,
        confirmFor.autofillHint,
        true
    ) {

    init {
        _visible.value = false
        // observeForever has no lifecycle owner, so these observers stay attached for as long as
        // confirmFor's LiveData objects live.
        confirmFor.valid.observeForever {
            updateVisibility()
        }
        confirmFor.data.observeForever {
            updateVisibility()
        }
        confirmFor.visible.observeForever {
            updateVisibility()
        }
    }

    private fun updateVisibility() {
        _visible.value =
            confirmFor.visible.value == true
            && confirmFor.valid.value == true
            && !confirmFor.data.value.isNullOrEmpty()
    }

    override fun performValidation(): Boolean {
        // The comparison reruns only when this field validates, so later edits to confirmFor do
        // not change valid until this field is edited or validated again.
        return data.value.equals(confirmFor.data.value, ignoreCase)
    }
}
