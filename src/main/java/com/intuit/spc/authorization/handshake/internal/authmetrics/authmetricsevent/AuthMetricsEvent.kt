/*
 * Defines the top-level record of one auth metrics event, which Gson writes out under the keys
 * named in each SerializedName annotation. Only component is required, and the other sections
 * default to empty or null.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import com.google.gson.annotations.SerializedName

internal data class AuthMetricsEvent(
    @SerializedName("oilProps")
    private val oilProps: Map<String, String> = emptyMap(),
    @SerializedName("component")
    private val component: String,
    @SerializedName("identification")
    private val identification: IdentificationData? = null,
    @SerializedName("device")
    private val device: DeviceData? = null,
    @SerializedName("network")
    private val network: NetworkData? = null,
    @SerializedName("hostApp")
    private val hostApp: HostAppData? = null,
    @SerializedName("library")
    private val library: LibraryData? = null,
    @SerializedName("locale")
    private val locale: LocaleData? = null,
    @SerializedName("user")
    private val user: UserData? = null
) {
    /**
     * Error and event are mutable, so a caller fills them in after the event has been constructed.
     */
    @SerializedName("error")
    var error: ErrorData? = null
    @SerializedName("event")
    var event: EventData? = null
}
