/*
 * Holds values that Gson maps to and from the JSON keys named in each SerializedName annotation,
 * so property names such as city can differ from the keys, such as addressCity.
 */
package com.intuit.iip.remotesignin

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null.
 */
data class TemplateParameters(
    @SerializedName("ipAddr")
    val ipAddress: String?, @SerializedName("username")
    val username: String?, @SerializedName("addressCity")
    val city: String?, @SerializedName("addressRegion")
    val region: String?, @SerializedName("addressCountryCode")
    val countryCode: String?, @SerializedName("addressPostalCode")
    val postalCode: String?, @SerializedName("addressNumber")
    val number: String?, @SerializedName("addressStreet")
    val street: String?, @SerializedName("deviceName")
    val deviceName: String?, @SerializedName("userAgent")
    val userAgent: String?, @SerializedName("initializationTime")
    val initTime: Date?, @SerializedName("intuitDeviceId") val deviceId: String?
)
