package com.intuit.iip.common.form.fields.text

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.form.fields.IFieldViewModel

/** What a text field holds: it sets the keyboard and whether the text is masked. */
enum class ContentType { Text, Number, EmailAddress, Password }

/** The autofill hint a text field gives the system. */
enum class AutofillHint { Default, Username, EmailAddress, ZipCode, Password, PhoneNumber, Name }

/** The keyboard's action key: on to the next field, or done on the last one. */
enum class EditorAction { FocusNextField, Done }

/** A text field of a form, with its hint, keyboard, end icon and editor action. */
interface ITextFieldViewModel : IFieldViewModel<String> {
    val hint: Int?
    val contentType: ContentType
    val autofillHint: AutofillHint
    val maxLength: Int?
    val icon: LiveData<Int>
    val editorAction: MutableLiveData<EditorAction>

    fun imeDone()
}
