package com.intuit.spc.authorization.handshake

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Contains all the required data types for backend to do risk assessment
 */
data class RiskProfilingData(
    @SerializedName("sessionId") val sessionId: String?,
    @SerializedName("adapterId") val adapterId: String?,
    @SerializedName("errorInfo") val errorInfo: String?
) {
    /**
     * Gson writes private fields too, so every payload carries version 1 next to the three
     * constructor values.
     */
    @SerializedName("version")
    private val version: Long = 1
    fun toData(): ByteArray {
        // Gson leaves out null fields by default, so a null sessionId, adapterId or errorInfo is
        // absent from the JSON, not written as null.
        val json = Gson().toJson(this)
        return json.toByteArray(Charsets.UTF_8)
    }
}
