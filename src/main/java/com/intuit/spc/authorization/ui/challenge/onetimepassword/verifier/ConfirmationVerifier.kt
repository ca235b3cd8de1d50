package com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier

import android.os.Parcelable
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import kotlinx.parcelize.Parcelize

/**
 * Checks the code the user typed for the confirmation that was sent. This one sends and checks
 * none (the sign-up and welcome-back screens only name where the code would go); a subclass that
 * does sets [sendsCode].
 */
@Parcelize
open class ConfirmationVerifier : Parcelable {

    open val sendsCode: Boolean get() = false

    /** Sends a code to [sender]'s destination; answers the code's length. */
    open suspend fun sendCode(authorizationClient: AuthorizationClient, sender: ConfirmationSender): Int =
        throw UnsupportedOperationException("This confirmation sends no code")

    /** Checks [code]; throws when the server refuses it. */
    open suspend fun verifyCode(authorizationClient: AuthorizationClient, sender: ConfirmationSender, code: String): VerifyOneTimePasswordResult =
        throw UnsupportedOperationException("This confirmation checks no code")
}
