/*
 * Coordinates a list of field view models. Any data change revalidates every field, and any
 * visibility change recomputes the keyboard action of each visible text field. submit returns
 * whether all visible fields are valid; when one is not, it shows that field's error and focuses
 * it.
 */
package com.intuit.iip.common.form

import com.intuit.iip.common.form.fields.IFieldViewModel
import com.intuit.iip.common.form.fields.text.EditorAction
import com.intuit.iip.common.form.fields.text.ITextFieldViewModel

class FormViewModel(val fieldViewModels: List<IFieldViewModel<*>>) {

    init {
        for (fieldViewModel in fieldViewModels) {
            // observeForever takes no lifecycle owner, so these observers stay registered for as
            // long as the field LiveData lives. One field's change revalidates all of them.
            fieldViewModel.data.observeForever {
                validateAllFields()
            }

            fieldViewModel.visible.observeForever {
                updateFieldOrder()
            }
        }
    }

    private fun updateFieldOrder() {
        // Walks the list backwards, so the first visible field met is the last one on screen. With
        // fields A, B, C and C hidden, B gets Done and A gets FocusNextField. A visible non-text
        // field also clears the flag without getting an action.
        var foundLastVisible = true

        for (fieldManager in fieldViewModels.asReversed()) {

            if (fieldManager.visible.value == true) {
                if (fieldManager is ITextFieldViewModel) {
                    fieldManager.editorAction.value = if (foundLastVisible) {
                        EditorAction.Done
                    } else {
                        EditorAction.FocusNextField
                    }
                }
                foundLastVisible = false
            }
        }
    }

    private fun validateAllFields() {
        for (fieldManager in fieldViewModels) {
            fieldManager.validate()
        }
    }

    fun submit(): Boolean {
        return focusFirstInvalidField()
    }

    /**
     * Fields are checked in list order, and hidden ones are skipped. A null valid value counts as
     * invalid. Only the first invalid field shows its error and takes focus; an empty or
     * all-hidden list returns true.
     */
    private fun focusFirstInvalidField(): Boolean {
        for (fieldManager in fieldViewModels) {
            if (fieldManager.visible.value == true) {
                fieldManager.validate()

                if (fieldManager.valid.value != true) {
                    fieldManager.showValidationError()
                    fieldManager.focusIn()
                    return false
                }
            }
        }
        return true
    }
}
