package com.intuit.spc.authorization.ui.challenge.onetimepassword.sender

import android.os.Parcelable
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import kotlinx.parcelize.Parcelize

/** Where a confirmation code goes: [destination] over [challengeType]. */
@Parcelize
data class ConfirmationSender(
    val destination: String,
    val challengeType: BaseMFATransaction.ChallengeType
) : Parcelable
