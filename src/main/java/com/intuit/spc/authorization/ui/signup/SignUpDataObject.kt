/*
 * Holds the mutable, serializable state gathered for a sign-up. The nullable fields start null, so
 * readers must handle unset values, and Java serialization also needs any Country value held here
 * to be serializable.
 */
package com.intuit.spc.authorization.ui.signup

import com.intuit.spc.authorization.ui.Country
import java.io.Serializable
import java.util.ArrayList

internal class SignUpDataObject : Serializable {
    var email: String? = null
    var password: String? = null
    var securityQuestion: String? = null
    var securityQuestionAnswer: String? = null
    var username: String? = null
    var scopes: ArrayList<String>? = null
    var namespaceId: String? = null
    var country: Country? = null
    var postal: String? = null
    var phoneNumber: String? = null
    var formattedNationalNumber: String? = null
    /**
     * Flags default to false, so an unset flag reads as off.
     */
    var isPhoneVerificationRequired = false
    var isMarketingConsentGiven = false
    var isMarketingConsentShown = false
    var isOneIntuitAccountConsent = false
    var defaultPhoneList: ArrayList<String>? = null
    var flowType: SignUpConfiguration.SignUpFlowType? = null
    var forcePhoneVerifications = false
    var marketingConsentCountry: String? = null
}
