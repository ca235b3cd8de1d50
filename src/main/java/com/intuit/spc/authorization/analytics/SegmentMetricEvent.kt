package com.intuit.spc.authorization.analytics

/** A metric event in the form of a Segment track call. */
class SegmentMetricEvent(val name: String, val properties: Map<String, Any>, val customDimensions: Map<String, String>)

/** The identity dimensions every Segment event of the host should carry. */
class SegmentMetricEventInfo(val customDimensions: Map<String, String>, val properties: Map<String, String>)
