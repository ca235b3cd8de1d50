/*
 * Gson-mapped data classes for auth client settings: the outer class holds resolved metrics, FIDO
 * and privacy-announcement sections, while nested classes model a raw config map plus overrides.
 */
package com.intuit.spc.authorization.handshake.internal.configuration

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.authmetrics.AuthMetricsConfiguration
import java.util.HashMap

data class ResolvedAuthClientConfiguration(
    @SerializedName("authMetrics")
    val authMetrics: AuthMetricsConfiguration,

    @SerializedName("fido")
    val fido: FidoConfiguration,

    @SerializedName("privacyStatementAnnouncement")
    val privacyStatementAnnouncement: PrivacyStatementAnnouncementConfiguration
) {
    /**
     * Both fields are nullable, so a JSON object without "config" or "overrides" yields null here.
     */
    data class AuthClientConfig(
        @SerializedName("config")
        val config: HashMap<String, Any>?,
        @SerializedName("overrides")
        val overrides: ConfigOverrides?
    )

    /**
     * Each map is keyed by a device ID, package name or offering ID value.
     */
    data class ConfigOverrides(
        @SerializedName("deviceId")
        val deviceId: HashMap<String, AuthClientConfigInternal>?,
        @SerializedName("packageName")
        val packageName: HashMap<String, AuthClientConfigInternal>?,
        @SerializedName("offeringId")
        val offeringId: HashMap<String, AuthClientConfigInternal>?
    )

    /**
     * Since values are typed Any, Gson reads JSON numbers as Double and nested objects as maps.
     */
    data class AuthClientConfigInternal(
        @SerializedName("config")
        val config: HashMap<String, Any>?
    )
}
