package com.intuit.spc.authorization.ui.signin.identifierfirst

import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment

/**
 * The sign-in screen that asks for the user's e-mail, user ID or phone number first. This build
 * signs in through SignInFragment; this screen holds only the phone number handed to it by sign-up.
 */
class IdentifierFirstSignInFragment : BaseAuthorizationClientActivityFragment() {

    companion object {
        /** The phone number the next identifier-first sign-in puts in its field. */
        private var phoneNumberPrefill: String? = null

        fun setPhoneNumberPrefill(phoneNumber: String?) {
            phoneNumberPrefill = phoneNumber
        }
    }
}
