/*
 * Models the two outcomes of a sign-in as parcelable subtypes, so a result can be passed between
 * Android components intact.
 */
package com.intuit.spc.authorization.ui.signin.model

import android.os.Parcelable
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import kotlinx.parcelize.Parcelize

sealed class SignInResult : Parcelable {
    /**
     * Both shared fields are nullable, so consumers must handle a result with no scopes or no
     * authorization code.
     */
    abstract val scopes: List<String>?
    abstract val authorizationCode: String?

    @Parcelize
    data class Completed(
        val updatePasswordRequired: Boolean,
        override val scopes: List<String>?,
        override val authorizationCode: String?
    ) : SignInResult(), Parcelable

    @Parcelize
    data class ChallengeRequired(
        val challengeOptions: List<ChallengeOption>,
        override val scopes: List<String>?,
        override val authorizationCode: String?
    ) : SignInResult(), Parcelable
}
