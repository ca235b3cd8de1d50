package com.intuit.spc.authorization.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment

/**
 * This class is inherited by custom views that implement error text below an [EditText] field. This class provides a
 * reference layout for error views.
 */
abstract class BaseInputView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The [EditText] to which this error view's layout will be attached.
     */
    protected abstract val editTextField: TypeFacedEditText

    /**
     * The optional resource for an error icon.
     */
    @DrawableRes
    protected open fun errorIconResId(): Int {
        // Overriding this changes only the ERROR icon. The WARNING and PASSED icons are fixed in
        // applyCheckmarkToTextField.
        return R.drawable.icon_error_with_arrow
    }

    /**
     * Set the state of the text field.
     */
    fun setEditTextFieldErrorRowDisplayState(
        state: BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState?,
        @StringRes vararg errorMessageStringId: Int
    ) {
        // With no layout argument, the first call inflates the default row and inserts it beside
        // the field. Later calls reuse that row.
        val editTextFieldErrorRow = getEditTextFieldErrorRow()

        // When an override returns null, neither the row nor the field icon changes for any state.
        if (editTextFieldErrorRow == null) {
            return
        }

        val editTextFieldParent = editTextFieldErrorRow.findViewById<TypeFacedTextView>(
            R.id.edit_text_error_layout_text_view
        )

        when (state) {
            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR -> {
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR)
                // ERROR and WARNING show only the first message id. Calling with no ids throws
                // NoSuchElementException from first().
                editTextFieldParent.setText(errorMessageStringId.first())
                editTextFieldParent.background = ContextCompat.getDrawable(
                    context.applicationContext, R.drawable.validated_edit_text_error_background
                )
                editTextFieldErrorRow.visibility = View.VISIBLE
            }

            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.WARNING -> {
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.WARNING)
                editTextFieldParent.setText(errorMessageStringId.first())
                editTextFieldParent.background = ContextCompat.getDrawable(
                    context.applicationContext, R.drawable.validated_edit_text_warning_background
                )
                editTextFieldErrorRow.visibility = View.VISIBLE
            }

            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED -> {
                editTextFieldErrorRow.visibility = View.GONE
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED)
            }

            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT -> {
                editTextFieldErrorRow.visibility = View.GONE
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT)
            }

            else -> {
                editTextFieldErrorRow.visibility = View.GONE
                applyCheckmarkToTextField(BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT)
            }
        }
    }

    /**
     * Apply a check mark icon to [editTextField], given the [BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState].
     *
     * @param state The state of the view.
     */
    private fun applyCheckmarkToTextField(state: BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState) {
        val editTextField = editTextField

        when (state) {
            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR -> {
                editTextField.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, errorIconResId(), 0
                )
            }

            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.WARNING -> {
                editTextField.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.icon_warning_with_arrow, 0
                )
            }

            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED -> {
                editTextField.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.icon_correct, 0
                )
            }

            BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT -> {
                editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    /**
     * The [LinearLayout] containing the error text and icon view.
     */
    var errorRow: LinearLayout? = null

    /**
     * Inflate the layout or XML which contains the [TypeFacedTextView] which shows the error text and set it as the
     * error text layout row.
     */
    protected open fun getEditTextFieldErrorRow(@LayoutRes vararg layout: Int?): View? {
        // Passing a layout always inflates and adds a new row, even when one exists. This method
        // never removes the previous row from its parent. The first layout entry must be non-null
        // because of the !! assertion.
        if (errorRow == null || layout.isNotEmpty()) {
            errorRow = if (layout.isNotEmpty()) {
                inflate(context, layout.first()!!, null) as LinearLayout
            } else {
                inflate(context, R.layout.edit_text_error_layout, null) as LinearLayout
            }

            addErrorRow(errorRow)

            // A new row starts hidden until an ERROR or WARNING state shows it.
            errorRow?.visibility = View.GONE
        }

        return errorRow
    }

    /**
     * Add the [errorRow] to the error row container.
     */
    protected open fun addErrorRow(errorRow: LinearLayout?) {
        // The field's parent must be a LinearLayout, or this cast throws ClassCastException. The
        // row goes directly after the field; for example, a field at index 2 puts the row at index
        // 3.
        val parent = editTextField.parent as LinearLayout
        val editTextFieldIndex = parent.indexOfChild(editTextField)

        parent.addView(errorRow, editTextFieldIndex + 1)
    }

    companion object {
        /**
         * Helper method to append an error state's icon as a compound drawable to the given [EditText]. If the [EditText]
         * is in focus, the drawable won't be applied and will revert to the default, by virtue of the given [EditText]
         * showing a correction and hint, as well as the text field not having lost focus.
         *
         * @param editTextField The [EditText] to modify.
         * @param state The [EditTextFieldErrorDisplayState] to process.
         */
        @JvmStatic
        fun applyCheckMarkToNonPasswordField(
            editTextField: TypeFacedEditText,
            state: BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState?,
            inputTextColor: Int,
            errorTextColor: Int
        ) {
            // A focused ERROR field shows no icon and keeps the input color. The error icon and
            // color appear only when the field is not focused. WARNING, PASSED and DEFAULT ignore
            // focus.
            when (state) {
                BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR -> if (editTextField.hasFocus()) {
                    editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    editTextField.setTextColor(inputTextColor)
                } else {
                    editTextField.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.icon_error_with_arrow,
                        0
                    )
                    editTextField.setTextColor(errorTextColor)
                }

                BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.WARNING -> {
                    editTextField.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.icon_warning_with_arrow,
                        0
                    )
                    editTextField.setTextColor(inputTextColor)
                }

                BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.PASSED -> {
                    editTextField.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.icon_correct,
                        0
                    )
                    editTextField.setTextColor(inputTextColor)
                }

                BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.DEFAULT -> {
                    editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    editTextField.setTextColor(inputTextColor)
                }

                // A null state is treated like DEFAULT.
                null -> {
                    editTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    editTextField.setTextColor(inputTextColor)
                }
            }
        }
    }
}
