/*
 * Builds analytics events and fans them out to the registered listeners, the flight recorder and
 * the optional metrics API manager. A caller supplies an event name, typed attributes, an offering
 * id and optional extra data, and broadcastEvent reshapes these into several maps. Classic
 * listeners get string-keyed attributes, segment listeners get a SegmentMetricEvent, and the
 * metrics API gets only the caller's own attributes. The shared state is a listener set plus a
 * manager that is null until setAuthMetricsApiManager is called. While it is null, events still
 * reach listeners but carry no pseudonym and are not inserted.
 */
package com.intuit.spc.authorization.analytics

import com.intuit.iip.common.UniqueIdentifier
import com.intuit.iip.common.filterNotNull
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.LogUtil
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.internalUserIdPseudonym
import com.intuit.spc.authorization.handshake.internal.authmetrics.AuthMetricsApiManager
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder

object MetricsEventBroadcaster {
    private val TAG = "MetricsEventBroadcaster"
    /**
     * Null until set; both the pseudonym lookup and the insert call in broadcastEvent are skipped
     * while it is null.
     */
    private var authMetricsApiManager: AuthMetricsApiManager? = null

    @JvmStatic
    @JvmName("setAuthMetricsApiManager")
    fun setAuthMetricsApiManager(_authMetricsApiManager: AuthMetricsApiManager) {
        authMetricsApiManager = _authMetricsApiManager
    }

    /**
     * A HashSet, so adding an equal listener twice keeps one entry, and a single remove drops it.
     */
    private val listeners = HashSet<MetricsEventListener>()

    @JvmStatic
    fun addMetricsEventListener(listener: MetricsEventListener) {
        Logger.getInstance().logMethod("adding MetricsEventListener", listener)
        listeners.add(listener)
    }

    @JvmStatic
    fun removeMetricsEventListener(listener: MetricsEventListener) {
        Logger.getInstance().logMethod("removing MetricsEventListener", listener)
        listeners.remove(listener)
    }

    @JvmStatic
    @JvmName("broadcastEvent")
    fun broadcastEvent(eventName: String, eventAttributes: Map<MetricsAttributeName, String>,
                       offeringId: String?, extraData: Map<String, String>?) {
        // The same event is delivered in several formats: plain attributes for the classic listeners,
        // segment-style data for the segment listeners, and raw attributes for the metrics API.

        val internalUserIdPseudonym = authMetricsApiManager?.authClient?.let { (it as (AuthorizationClientInternal)).internalUserIdPseudonym }

        // 1. Event attributes
        var flightRecorderEventAttributes = mutableMapOf<MetricsAttributeName, String?>()
        // Copying the caller's map lets the fixed entries below overwrite caller-supplied
        // OFFERING_ID, LIBRARY_VERSION, IVID or PSEUDONYM_ID without changing the argument.
        // OFFERING_ID is stored even when offeringId is null.
        flightRecorderEventAttributes.putAll(eventAttributes)
        // Add offering, library version and identifiers to the attributes
        flightRecorderEventAttributes[MetricsAttributeName.OFFERING_ID] = offeringId
        flightRecorderEventAttributes[MetricsAttributeName.LIBRARY_VERSION] = "6.5.2"
        flightRecorderEventAttributes[MetricsAttributeName.IVID] = UniqueIdentifier.uniqueIdentifier
        if (internalUserIdPseudonym != null) {
            flightRecorderEventAttributes[MetricsAttributeName.PSEUDONYM_ID] = internalUserIdPseudonym
        }

        // 2. Custom Dimensions
        val customDimensions = mutableMapOf<String, String>(MetricsAttributeName.IVID.segmentValue to UniqueIdentifier.uniqueIdentifier)

        // 3. Event attributes with overriding
        var eventAttrsForListenersJava = mutableMapOf<String, String?>()
        flightRecorderEventAttributes.forEach { (k, v) ->
            eventAttrsForListenersJava[k.value] = v
        }
        // A separate copy, so COMPONENT_ARCHITECTURE and extraData reach only the classic
        // listeners. Because extraData is merged last, its keys can overwrite any attribute with
        // the same string key.
        val eventAttrsForListenersJava2 = eventAttrsForListenersJava.toMutableMap()
        eventAttrsForListenersJava2[MetricsAttributeName.COMPONENT_ARCHITECTURE.value] = "OII"
        extraData?.let { eventAttrsForListenersJava2.putAll(extraData) }


        // 4. Combined segment Data
        var segmentCombinedData = mutableMapOf<String, Any?>()
        flightRecorderEventAttributes.forEach { (k, v) ->
            segmentCombinedData[k.segmentValue] = v
        }
        segmentCombinedData[MetricsAttributeName.EVENT_SENDER_PURPOSE.segmentValue] = "secure_auth_native"
        segmentCombinedData[MetricsAttributeName.EVENT_SENDER_NAME.segmentValue] = "AuthClient"
        segmentCombinedData[MetricsAttributeName.EVENT_NAME.segmentValue] = eventName
        segmentCombinedData[MetricsAttributeName.EVENT_SENDER_ALIAS.segmentValue] = "secure_auth"
        // Sender path entries are read before the SCREEN_ID rewrite below, so scope_area holds the
        // caller's SCOPE_AREA, or null if none was given, not the screen id.
        segmentCombinedData[MetricsAttributeName.EVENT_SENDER_PATH.segmentValue] = listOf(mapOf("name" to segmentCombinedData[MetricsAttributeName.EVENT_SENDER_NAME.segmentValue],
                                                                        "version" to "6.5.2",
                                                                        "scope_area" to segmentCombinedData[MetricsAttributeName.SCOPE_AREA.segmentValue],
                                                                        "screen" to segmentCombinedData[MetricsAttributeName.SCREEN_ID.segmentValue]))

        // A non-null screen id replaces the scope area. For example, SCREEN_ID "login" with
        // SCOPE_AREA "auth" gives scope area "login" at the top level, while the sender path still
        // holds "auth".
        if(segmentCombinedData.containsKey(MetricsAttributeName.SCREEN_ID.segmentValue)) segmentCombinedData[MetricsAttributeName.SCREEN_ID.segmentValue]?.let { segmentCombinedData[MetricsAttributeName.SCOPE_AREA.segmentValue] = it }

        // Add any passed in metadata here
        extraData?.let { segmentCombinedData.putAll(extraData) }

        LogUtil.d(TAG, "Broadcasting Event: $eventName with attributes: $eventAttributes")

        // The recorder and the debug log see only the caller's original attributes, without
        // offering id, version, IVID or pseudonym.
        FlightRecorder.recordMetricMessage(eventName, eventAttributes.toString())

        // Segment metric handling
        authMetricsApiManager?.insert(eventAttributes.mapKeys { it.key.segmentValue }.toMutableMap().apply {
            // The inserted map holds the caller's attributes keyed by segment value, plus a "name"
            // entry. Because it is added last, a caller attribute whose segment value is "name" is
            // overwritten by the event name.
            this["name"] = eventName
        })

        // Each listener gets both callbacks in order, classic first and then segment. The filtered
        // maps are rebuilt for every listener from the same unchanged source maps.
        listeners.forEach {

            // ---------------------------------------------
            // Old listeners
            // ---------------------------------------------
            it.eventOccurred(eventName, eventAttrsForListenersJava2.filterNotNull())

            // ---------------------------------------------
            // New listeners
            // ---------------------------------------------
            val metricName = eventName
            val metricAttributes = segmentCombinedData.filterNotNull()

            // The same customDimensions map instance, holding only IVID, is passed to every
            // listener.
            it.eventOccurredForSegment(SegmentMetricEvent(metricName, metricAttributes, customDimensions))
        }
    }

    @JvmStatic
    @JvmName("broadcastEvent")
    fun broadcastEvent(eventName: String, eventAttributes: Map<MetricsAttributeName, String>,
                       offeringId: String?) {
        // An empty extraData map adds nothing to either listener map.
        broadcastEvent(eventName, eventAttributes, offeringId, emptyMap())
    }

    @JvmStatic
    @JvmName("broadcastEvent")
    fun broadcastEvent(eventName: String, attributeName: MetricsAttributeName, attributeValue: String,
                       offeringId: String?) {
        // Wraps one attribute in a single-entry map.
        broadcastEvent(eventName, mapOf(attributeName to attributeValue), offeringId)
    }

    @JvmStatic
    @JvmName("broadcastMetricsFieldEvent")
    fun broadcastMetricsFieldEvent(screenId: String, elementId: String?, elementValue: CharSequence?, category: String,
                                   event: String, offeringId: String?) {
        // Screen id and category are always present, and the event argument becomes the event
        // name.
        val eventAttributes: MutableMap<MetricsAttributeName, String> = mutableMapOf<MetricsAttributeName, String>(
            MetricsAttributeName.SCREEN_ID to screenId,
            MetricsAttributeName.EVENT_CATEGORY to category
        )
        // Null and empty element ids are both left out.
        if (elementId != null && elementId.isNotEmpty()) {
            eventAttributes[MetricsAttributeName.UI_ELEMENT_ID] = elementId
        }
        // A null value is left out. A non-null value, even an empty one, is passed through
        // CommonUtil.getAnalyticsElementValue and stored as a string.
        elementValue?.let {
            eventAttributes[MetricsAttributeName.UI_ELEMENT_VALUE] =
                "${CommonUtil.getAnalyticsElementValue(elementValue)}"
        }

        broadcastEvent(event, eventAttributes, offeringId)
    }

    // Error Domain
    @JvmStatic
    @JvmName("getErrorDomain")
    fun getErrorDomain(currentPackage: Package?): String {
        // A null package yields the literal "NULL_PACKAGE" instead of throwing.
        return currentPackage?.name ?: "NULL_PACKAGE"
    }

    @JvmStatic
    fun getIdentityStandardSegmentEventInfo() : SegmentMetricEventInfo {
        Logger.getInstance().logMethod()
        // Both maps start with the same single IVID entry but are separate objects, so changing
        // one leaves the other intact.
        val output = mutableMapOf(MetricsAttributeName.IVID.segmentValue to UniqueIdentifier.uniqueIdentifier)
        val customDimensions = mutableMapOf(MetricsAttributeName.IVID.segmentValue to UniqueIdentifier.uniqueIdentifier)

        return SegmentMetricEventInfo(customDimensions, output)
    }
}
