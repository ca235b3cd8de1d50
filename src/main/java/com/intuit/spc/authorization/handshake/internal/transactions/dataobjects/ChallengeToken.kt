package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

import com.google.gson.annotations.SerializedName

/**
 * A challenge token of the given MFA option type, with an optional value.
 */
data class ChallengeToken(
    @SerializedName(value="type")
    val type: MfaOption,

    @SerializedName(value="value")
    val value: String? = null
)
