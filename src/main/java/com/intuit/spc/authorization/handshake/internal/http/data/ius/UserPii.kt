/*
 * Gson-mapped personal details, every field declared as a non-null string; the JSON key ssn fills
 * socialSecurityNumber and birthDate stays unparsed text.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

internal data class UserPii(
    @SerializedName("firstName")
    val firstName: String,

    @SerializedName("lastName")
    val lastName: String,

    @SerializedName("ssn")
    val socialSecurityNumber: String,

    @SerializedName("birthDate")
    val birthDate: String,

    @SerializedName("zipCode")
    val zipCode: String
)
