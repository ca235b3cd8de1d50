/*
 * Models a nested JSON object with three top-level keys (device, application and intent), built
 * from Kotlin data classes that Gson maps field by field. Each @SerializedName pins the JSON key
 * to a literal string, so renaming a property or shrinking names at build time leaves the wire
 * format unchanged.
 */
package com.intuit.spc.authorization.handshake.internal.http.data.credentials

import com.google.gson.annotations.SerializedName

/**
 * Every property is a non-null val; intent is written as a JSON array of strings in list order,
 * and an empty list gives an empty array.
 */
internal data class EngagedSubjectContext(
    @SerializedName("device")
    val device: DeviceData,
    @SerializedName("application")
    val application: ApplicationData,
    @SerializedName("intent")
    val intent: List<String>
) {

    /**
     * Nests AndroidData and FidoUaf as child objects under the device key.
     */
    data class DeviceData(
        @SerializedName("intuitDeviceId")
        val intuitDeviceId: String,
        @SerializedName("platform")
        val platform: String,
        @SerializedName("platformVersion")
        val platformVersion: String,
        @SerializedName("model")
        val model: String,
        @SerializedName("manufacturer")
        val manufacturer: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("androidData")
        val androidData: AndroidData,
        @SerializedName("displayName")
        val displayName: String,
        @SerializedName("fidoUaf")
        val fidoUaf: FidoUaf,
    )

    /**
     * Shared by DeviceData and ApplicationData, so changing its keys changes both nested
     * androidData objects.
     */
    data class AndroidData(
        @SerializedName("applicationId")
        val applicationId: String,
    )

    /**
     * The two flags are independent booleans, and nothing here ties userVerification to capable.
     */
    data class FidoUaf(
        @SerializedName("capable")
        val capable: Boolean,
        @SerializedName("userVerification")
        val userVerification: Boolean,
    )

    /**
     * Carries identifiers and library version strings as plain text; none of them is parsed or
     * validated here.
     */
    data class ApplicationData(
        @SerializedName("facetId")
        val facetId: String,
        @SerializedName("offeringId")
        val offeringId: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("androidData")
        val androidData: AndroidData,
        @SerializedName("instanceId")
        val instanceId: String,
        @SerializedName("assetAlias")
        val assetAlias: String,
        @SerializedName("identityLibVersion")
        val identityLibVersion: String,
        @SerializedName("authnLibVersion")
        val authnLibVersion: String,
        @SerializedName("verifierLibVersion")
        val verifierLibVersion: String,
        @SerializedName("clientId")
        val clientId: String,
    )
}
