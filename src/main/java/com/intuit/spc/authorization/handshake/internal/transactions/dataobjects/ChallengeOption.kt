package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import kotlinx.parcelize.Parcelize

/**
 * Defines an available MFA option that can be challenged, as well as the
 * chosen value to challenge against (where relevant).
 *
 * @property type The type of challenge
 * @property primary Whether this is the primary option
 * @property value The target to challenge, where relevant
 * @property country The country of the challenge target, where relevant
 * @property tokenFormat Information about the token format which the backend expects
 * @property gracePeriodMillis The length of time for the grace period, or zero if there is no grace
 * period
 * @property accompaniedChallenges Challenges related to this challenge
 */
@Parcelize
data class ChallengeOption(
    @SerializedName(value = "type")
    val type: AuthChallenge? = null,

    @SerializedName(value = "primary")
    val primary: Boolean = false,

    @SerializedName(value = "value")
    val value: String? = null,

    @SerializedName(value = "country")
    val country: String? = null,

    @SerializedName(value = "tokenFormat")
    val tokenFormat: TokenFormat? = null,

    @SerializedName(value = "gracePeriodMillis")
    val gracePeriodMillis: Long = 0,

    @SerializedName(value = "accompaniedChallenges")
    val accompaniedChallenges: ArrayList<ChallengeOption>? = null
) : Parcelable {
    /**
     * Defines the format of the associated token to be provided by the SDK Client
     *
     * @property type A String field describing a type of content the backend expects
     * @property minLength A number field describing the minimum length of the content
     * @property maxLength A number field describing the maximum length of the content
     */
    @Parcelize
    data class TokenFormat(
        @SerializedName(value = "type")
        val type: String? = null,

        @SerializedName(value = "minLength")
        val minLength: Int = 0,

        @SerializedName(value = "maxLength")
        val maxLength: Int = 0
    ) : Parcelable
}
