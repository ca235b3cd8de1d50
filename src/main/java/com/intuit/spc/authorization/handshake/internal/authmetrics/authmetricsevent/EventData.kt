/*
 * Builds an event section from an attribute map. Name, category and screen id are looked up by
 * key, and a missing key gives null. Custom carries the entire map, including those keys.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.analytics.MetricsAttributeName

internal class EventData(
    eventAttributes: Map<String, String>
) {
    @SerializedName("name")
    private val name = eventAttributes["name"]
    @SerializedName("category")
    private val category =
        eventAttributes[MetricsAttributeName.EVENT_CATEGORY.segmentValue]
    @SerializedName("screenId")
    private val screenId =
        eventAttributes[MetricsAttributeName.SCREEN_ID.segmentValue]
    @SerializedName("custom")
    private val custom: Map<String, String>? = eventAttributes
}
