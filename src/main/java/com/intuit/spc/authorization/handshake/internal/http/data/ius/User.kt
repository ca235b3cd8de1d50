/*
 * Gson-mapped user account whose JSON keys fullName and phone each carry a list; password defaults
 * to null when omitted.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class User (
    @SerializedName("username")
    val username: String?,
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("fullName")
    val fullNameList: List<FullName>?,
    @SerializedName("email")
    val email: Email?,
    @SerializedName("phone")
    val phoneList: List<Phone>?,
    @SerializedName("password")
    val password: String? = null
)
