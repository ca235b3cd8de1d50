/*
 * Keeps the phone number across configuration changes; it stays null until something sets it.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword

import androidx.lifecycle.ViewModel

class OneTimePasswordChallengeForSignUpMinimalModel : ViewModel() {
    var phoneNumber: String? = null
}
