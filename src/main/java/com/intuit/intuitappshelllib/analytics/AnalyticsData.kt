/*
 * A mutable holder for an event's name, its data map and its context map.
 */
package com.intuit.intuitappshelllib.analytics

class AnalyticsData (var eventName: String,
                     val eventData: MutableMap<String, Any>?,
                     val context: MutableMap<String, Any>?)
