package com.intuit.spc.authorization.handshake.internal.http.data.ius

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Policy represents a named set of attributes.
 * @param name policy name
 * @param attributes set of attributes associated with this policy
 */
@Parcelize
internal data class Policy internal constructor(
    @SerializedName("name")
    val name: String,

    @SerializedName("attributes")
    val attributes: List<Attribute>?
) : Parcelable {
    /**
     * Policy attribute
     *
     * @param key : attribute key
     * @param value : attribute value in string format
     */
    @Parcelize
    internal data class Attribute internal constructor(
        @SerializedName("key")
        val key: String,
        @SerializedName("value")
        val value: String?
    ) : Parcelable
}
