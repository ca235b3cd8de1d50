package com.intuit.iip.common.form.fields

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData

/**
 * One field of a form ([com.intuit.iip.common.form.FormViewModel]): its value, whether it is valid,
 * shown and focused, and the error it shows.
 */
interface IFieldViewModel<T> {
    @get:StringRes
    val label: Int
    val data: LiveData<T>
    val error: LiveData<Int?>
    val valid: LiveData<Boolean>
    val visible: LiveData<Boolean>
    val hasFocus: LiveData<Boolean>

    fun valueChanged(newValue: T)
    fun focusIn()
    fun focusOut()
    fun validate()
    fun showValidationError()
}
