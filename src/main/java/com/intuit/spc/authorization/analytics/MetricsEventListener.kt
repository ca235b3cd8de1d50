package com.intuit.spc.authorization.analytics

/** Registered by the host app to receive the SDK's metric events. */
interface MetricsEventListener {
    fun eventOccurred(eventName: String, eventAttributes: Map<String, String>)

    fun eventOccurredForSegment(event: SegmentMetricEvent)
}
