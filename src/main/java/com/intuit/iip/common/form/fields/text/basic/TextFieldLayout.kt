/*
 * A text-field view that inflates the form_edit_text layout into itself and exposes its edit text,
 * label and error views through view binding. On creation, it maps the view-model's content type
 * to an Android input type and adds dot masking for passwords. It then hands over to the base
 * layout's configureBaseView. Kotlin runs property initializers and init blocks in declaration
 * order, so binding must stay declared above init, because init reads editText through it.
 */
package com.intuit.iip.common.form.fields.text.basic

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.intuit.iip.common.form.fields.text.BaseTextFieldLayout
import com.intuit.iip.common.form.fields.text.ContentType
import com.intuit.iip.common.form.fields.text.ITextFieldViewModel
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.databinding.FormEditTextBinding

@SuppressLint("ViewConstructor")
open class TextFieldLayout(
    fieldViewModel: ITextFieldViewModel,
    context: Context,
) : BaseTextFieldLayout(fieldViewModel, context) {

    /**
     * Inflating with this as the root attaches the layout to this view, and bind wraps the views
     * inside it.
     */
    private val binding: FormEditTextBinding =
        FormEditTextBinding.bind(LinearLayout.inflate(context, R.layout.form_edit_text, this))

    init {
        // The when is used as a value, so it must cover every ContentType. A new content type
        // needs a branch here.
        editText.inputType =
            when (fieldViewModel.contentType) {
                ContentType.Text -> InputType.TYPE_CLASS_TEXT
                ContentType.Number -> InputType.TYPE_CLASS_NUMBER
                // The class flag and the variation flag are combined with a bitwise or.
                ContentType.EmailAddress -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                // The input type marks the field as a password. Masking comes from the transformation method
                // set below.
                ContentType.Password -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }

        if (fieldViewModel.contentType == ContentType.Password) {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // configureBaseView is called last, once the input type and masking are set on editText.
        configureBaseView()
    }

    /**
     * Each getter reads the binding when it is called, so each one always returns the same view
     * from the inflated layout.
     */
    override val editText: EditText
        get() = binding.editText
    override val labelTextView: TextView
        get() = binding.labelTextView
    override val errorView: View
        get() = binding.errorLayout
    override val errorTextView: TextView
        get() = binding.errorTextView

}
