/*
 * Holds the result of a sign-up: the username, optional scopes and the SignUpSignInInfoObject.
 */
package com.intuit.spc.authorization.ui.signup.model

import com.intuit.spc.authorization.ui.SignUpSignInInfoObject

internal data class SignUpResult(
    public val username: String,
    public val scopes: Collection<String>?,
    public val signUpSignInInfoObject: SignUpSignInInfoObject
)
