package com.intuit.iip.common.form.fields.text.password

import android.annotation.SuppressLint
import android.content.Context
import com.intuit.iip.common.form.fields.text.basic.TextFieldLayout

/**
 * The new password field of a form: a text field of its view model's Password content, so masked,
 * that shows the password rules while the password breaks one.
 */
@SuppressLint("ViewConstructor")
class CreatePasswordFieldLayout(
    fieldViewModel: CreatePasswordFieldViewModel,
    context: Context,
) : TextFieldLayout(fieldViewModel, context)
