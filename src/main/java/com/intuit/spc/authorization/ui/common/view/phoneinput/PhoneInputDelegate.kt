package com.intuit.spc.authorization.ui.common.view.phoneinput

import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.Country

/**
 * The screen a [PhoneInputView] reports to: each change of the number, leaving the field, and the
 * keyboard's action on it.
 */
interface PhoneInputDelegate {
    fun phoneNumberChanged(isValid: Boolean, country: Country, nationalNumber: String)

    fun onPhoneFocusOut(text: CharSequence, wasAutoFilled: Boolean)

    /** Answers whether the screen handled the action; by default it did not. */
    fun handlePhoneEditorAction(fieldType: BaseAuthorizationClientActivityFragment.EditFieldType): Boolean = false
}
