package com.intuit.spc.authorization.ui.signup

import android.os.Bundle
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.common.SignUpSignInBaseConfiguration

/**
 * A configurable set of properties controlling behavior of the sign-up flow.
 *
 * Supports serialization to and from a [Bundle] via the `Bundle` constructor and the
 * public [getBundle] on [BaseFlowConfiguration]; [SignUpFragment] reads its options from it.
 */
class SignUpConfiguration(bundle: Bundle = Bundle()) : SignUpSignInBaseConfiguration(bundle) {

    public override val flowType: BaseFlowConfiguration.FlowType = BaseFlowConfiguration.FlowType.SIGN_UP

    /** Whether the screen creates a new account or completes the signed-in user's account. */
    enum class SignUpMode {
        ACCOUNT_CREATION,
        ACCOUNT_UPDATE
    }

    /** The form the sign-up screen takes. */
    enum class SignUpFlowType {

        /** E-mail, user ID, password and the optional fields. */
        NORMAL,

        /** The phone number alone. */
        MINIMAL,

        /** An existing account moves over: a migration title and button, no sign-in link. */
        MIGRATION
    }

    /**
     * Indicates whether the form asks for a security question and its answer.
     *
     * This property defaults to *false*.
     */
    var isDisplaySecurityQuestionAndAnswer: Boolean by BooleanPropDelegate("ARG_SHOW_SECURITY_QUESTION")

    /**
     * Indicates whether the form asks for a user ID apart from the e-mail address; otherwise the
     * e-mail address is the user ID.
     *
     * This property defaults to *false*.
     */
    var isDisplayUserName: Boolean by BooleanPropDelegate("ARG_SHOW_USER_ID")
}
