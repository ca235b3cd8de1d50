/*
 * Holds mutable, serializable state for a welcome-back step: flags for which contact details need
 * updating or checking, the next action, and the user's details.
 */
package com.intuit.spc.authorization.ui.welcomeback

import com.intuit.spc.authorization.handshake.internal.http.data.RecordContactInfoStatusAction
import com.intuit.spc.authorization.ui.Country
import java.io.Serializable

internal class WelcomeBackDataObject : Serializable {
    var isPhoneUpdateRequired = false
    var isEmailUpdateRequired = false
    var isUsernameUpdateRequired = false
    var isFullNameUpdateRequired = false
    var isPasswordRequired = false
    var isPhoneVerificationRequired = false
    var isPhoneVerificationForced = false
    /**
     * Starts at CONTINUE, so an object that is never updated carries that action.
     */
    var action: RecordContactInfoStatusAction = RecordContactInfoStatusAction.CONTINUE
    /**
     * Text fields start empty rather than null, unlike the nullable lists and country below.
     */
    var email = ""
    var username = ""
    var scopes: List<String>? = null
    var firstName = ""
    var lastName = ""
    var password = ""
    var phoneNumber = ""
    var formattedNationalNumber = ""

    var phoneCountry: Country? = null
    var defaultPhoneList: List<String>? = null
}
