/*
 * Gson-mapped consent record for one consent type and region; the JSON key consented fills
 * isConsented, and the terms reference may be null.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

data class UserConsent(

    @SerializedName("consentType")
    val consentType: String,

    @SerializedName("region")
    val region: String,
    @SerializedName("consented")
    val isConsented: Boolean,

    @SerializedName("consentTermRef")
    val consentTermRef: String?
)
