package com.intuit.spc.authorization.ui

import com.intuit.spc.authorization.ui.signup.SignUpConfiguration
import java.io.Serializable

/**
 * What the user gave at sign-up or sign-in, handed to the host app with the success broadcast
 * (KEY_INFO_OBJECT).
 */
class SignUpSignInInfoObject(
    var username: String? = null,
    var emailAddress: String? = null,
    var accountRecoveryPhone: String? = null,
    var postal: String? = null,
    var forcedPhoneVerification: Boolean = false,
    var defaultPhoneCountryList: ArrayList<String>? = null,
    var country: Country? = null,
    var signUpFlowType: SignUpConfiguration.SignUpFlowType? = null,
    var userIdPseudonym: String? = null
) : Serializable
