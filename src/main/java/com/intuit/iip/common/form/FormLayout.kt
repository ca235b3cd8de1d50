/*
 * Builds a vertical form from a FormViewModel by creating one layout per field view model, chosen
 * by the model's type, and stacking the layouts in list order with a 15 dp bottom margin. Each
 * field's hasFocus LiveData is observed with this layout as lifecycle owner. When a field gains
 * focus, its layout's vertical centre is passed, after a short delay, to the scrollToYPosition
 * callback so the host can scroll it into view.
 */
package com.intuit.iip.common.form

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import com.intuit.iip.common.scrollTo
import com.intuit.iip.common.form.fields.combobox.ComboBoxLayout
import com.intuit.iip.common.form.fields.combobox.ComboBoxViewModel
import com.intuit.iip.common.form.fields.text.BaseTextFieldViewModel
import com.intuit.iip.common.form.fields.text.basic.TextFieldLayout
import com.intuit.iip.common.form.fields.text.password.CreatePasswordFieldLayout
import com.intuit.iip.common.form.fields.text.password.CreatePasswordFieldViewModel
import com.intuit.iip.common.form.fields.text.phone.PhoneFieldLayout
import com.intuit.iip.common.form.fields.text.phone.PhoneFieldViewModel
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.ui.common.view.LifecycleAwareLinearLayout

@SuppressLint("ViewConstructor")
class FormLayout(
    context: Context,
    formViewModel: FormViewModel,
    private val scrollToYPosition: (Int) -> Unit
) : LifecycleAwareLinearLayout(context) {

    init {
        orientation = VERTICAL

        for (fieldViewModel in formViewModel.fieldViewModels) {
            // Branches are tested in the order written, so a model matching several types gets the
            // first matching layout. A model matching none makes construction throw.
            val fieldLayout: LifecycleAwareLinearLayout = when (fieldViewModel) {
                is ComboBoxViewModel -> ComboBoxLayout(fieldViewModel, context)
                is PhoneFieldViewModel -> PhoneFieldLayout(fieldViewModel, context)
                is CreatePasswordFieldViewModel -> CreatePasswordFieldLayout(
                    fieldViewModel,
                    context
                )
                is BaseTextFieldViewModel -> TextFieldLayout(fieldViewModel, context)
                else -> throw Exception("Unknown field view model $fieldViewModel")
            }

            // Only true values trigger a scroll, so losing focus does nothing. The observer is
            // tied to this layout's lifecycle.
            fieldViewModel.hasFocus.observe(this) { hasFocus ->
                if (hasFocus) {
                    fieldLayout.scrollTo(scrollToYPosition)
                }
            }

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Every field gets this margin, including the last one. dp2px converts it for the
            // current display density.
            layoutParams.bottomMargin = CommonUtil.dp2px(context, 15f)
            addView(fieldLayout, layoutParams)
        }
    }
}
