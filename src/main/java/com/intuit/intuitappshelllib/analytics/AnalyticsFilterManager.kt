/*
 * Keeps a synchronized list of analytics filters and runs each event through them in insertion
 * order. Each filter gets the name produced by the one before it, and any maps it returns are
 * merged into the caller's own maps, so later filters and the caller see earlier changes.
 */
package com.intuit.intuitappshelllib.analytics

import java.util.Collections

class AnalyticsFilterManager {
    private val analyticsFilterList = Collections.synchronizedList(mutableListOf<IAnalyticsFilter?>())

    fun addFilter(analyticsFilter: IAnalyticsFilter?) {
        analyticsFilterList.add(analyticsFilter)
    }

    fun removeFilter(analyticsFilter: IAnalyticsFilter?) {
        if (analyticsFilterList.contains(analyticsFilter)) analyticsFilterList.remove(analyticsFilter)
    }

    fun applyFilters(eventName: String, eventData: MutableMap<String, Any>?, context: MutableMap<String, Any>?): AnalyticsData {
        var localEventName = eventName
        // Iterates over a snapshot copied under the list's lock, so filters added or removed
        // during a run do not affect it.
        for(filter: IAnalyticsFilter? in synchronized(analyticsFilterList) { analyticsFilterList.toList() }) {
            // A null filter, or a filter returning null, leaves the event unchanged.
            filter?.evaluateEvent(AnalyticsData(eventName = localEventName, eventData = eventData, context = context))?.let { analyticsData ->
                localEventName = analyticsData.eventName
                if (eventData != null && analyticsData.eventData != null) {
                    eventData.putAll(analyticsData.eventData)
                }
                if (context != null && analyticsData.context != null) {
                    context.putAll(analyticsData.context)
                }
            }
        }

        return AnalyticsData(eventName = localEventName, eventData = eventData, context = context)
    }
}
