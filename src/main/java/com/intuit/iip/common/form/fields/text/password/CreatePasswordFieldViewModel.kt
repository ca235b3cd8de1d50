package com.intuit.iip.common.form.fields.text.password

import androidx.annotation.StringRes
import com.intuit.iip.common.form.fields.text.AutofillHint
import com.intuit.iip.common.form.fields.text.BaseTextFieldViewModel
import com.intuit.iip.common.form.fields.text.ContentType
import com.intuit.iip.common.form.fields.text.ITextFieldViewModel
import com.intuit.iip.common.validators.password.PasswordValidator
import com.intuit.spc.authorization.R

/**
 * The new password of a form: valid when it passes the password rules ([PasswordValidator])
 * against the user ID that [usernameSource] names. [advanced] asks for the rules to be listed one
 * by one; this form shows them as one message either way.
 */
class CreatePasswordFieldViewModel(
    @StringRes labelResourceId: Int,
    @StringRes hintResourceId: Int?,
    mandatory: Boolean,
    val advanced: Boolean,
    private val usernameSource: UsernameSource
) : BaseTextFieldViewModel(
    labelResourceId,
    hintResourceId,
    R.string.create_password_rules,
    ContentType.Password,
    AutofillHint.Password,
    mandatory
) {
    /** Where the user ID that the password is checked against comes from. */
    sealed class UsernameSource {
        /**
         * The text of another field of the form; with [dynamicUsernameSource], the password is
         * checked again each time that field changes.
         */
        class Field(val usernameField: ITextFieldViewModel, val dynamicUsernameSource: Boolean) : UsernameSource()
    }

    private val passwordValidator = PasswordValidator()

    init {
        val source = usernameSource as UsernameSource.Field
        if (source.dynamicUsernameSource) {
            source.usernameField.data.observeForever { if (!_text.value.isNullOrEmpty()) validate() }
        }
    }

    override fun performValidation(): Boolean {
        val username = (usernameSource as UsernameSource.Field).usernameField.data.value
        return passwordValidator.isValid(PasswordValidator.ValidationContext(_text.value, username, username))
    }
}
