/*
 * Gson maps JSON "value" to identifier, "type" to identifierType.
 */
package com.intuit.spc.authorization.dto

import com.google.gson.annotations.SerializedName

internal class MergeCandidateIdentifier(
    @SerializedName("value")  val identifier: String,
    @SerializedName("type") val identifierType: String
)
