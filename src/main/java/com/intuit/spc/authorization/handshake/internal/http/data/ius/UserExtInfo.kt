/*
 * Gson-mapped pairing of a user with its auth offering usage; both may be null.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class UserExtInfo internal constructor(
    @SerializedName("user")
    val user: User?,
    @SerializedName("authOfferingUsage")
    val authOfferingUsage: AuthOfferingUsage?

)
