/*
 * Holds the selected option of a fixed list as two LiveData kept in step: the index in position
 * for the spinner and the item in data for form consumers. Both start at index 0, and
 * values.first() throws on an empty list, so values must be non-empty. Error, validity and focus
 * are constants, and the focus and validation hooks do nothing.
 */
package com.intuit.iip.common.form.fields.combobox

import android.content.Context
import android.widget.SpinnerAdapter

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.intuit.iip.common.form.fields.IFieldViewModel

/**
 * Models data for a widget like spinner or combo box with selectable option at index for value and position for adapter
 */
class ComboBoxViewModel<T>(
    @StringRes override val label: Int,
    private val adapterBuilder: (Context, List<T>) -> SpinnerAdapter,
    val values: List<T>
) : IFieldViewModel<T> {

    private val _position = MutableLiveData(0)
    val position: LiveData<Int> = _position

    private val _value = MutableLiveData(values.first())
    override val data: LiveData<T> = _value

    override val error: LiveData<Int?> = MutableLiveData(null)

    override val valid: LiveData<Boolean> = MutableLiveData(true)

    private val _visible = MutableLiveData(true)
    override val visible: LiveData<Boolean> = _visible

    override val hasFocus: LiveData<Boolean> = MutableLiveData(false)

    fun buildAdapter(context: Context): SpinnerAdapter = adapterBuilder.invoke(context, values)

    /**
     * For example, with values [a, b, c], positionChanged(2) sets position to 2 and then data to
     * c.
     */
    fun positionChanged(newPosition: Int) {
        val oldPosition = _position.value
        // Repeating the current index emits nothing, so observers such as the layout see each
        // change once.
        if (oldPosition != newPosition) {
            _position.value = newPosition
            _value.value = values[newPosition]
        }
    }

    override fun valueChanged(newValue: T) {
        // Maps the value to its first index in values, so a duplicated value always selects its
        // earliest occurrence.
        positionChanged(values.indexOf(newValue))
    }

    override fun focusOut() {
        // Do nothing
    }

    override fun focusIn() {
        // Do nothing
    }

    override fun validate() {
        // Do nothing
    }

    override fun showValidationError() {
        // Do nothing
    }
}
