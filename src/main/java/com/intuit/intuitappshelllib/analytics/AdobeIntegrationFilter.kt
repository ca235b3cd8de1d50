/*
 * A filter that adds an Adobe Analytics integration entry, holding the callback's visitor ID or
 * ECS.NoValueProvided, under the ECS options key of a copy of the event data.
 */
package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.Analytics.ECS

open class AdobeIntegrationFilter(var adobeAnalyticsCallback: IAdobeAnalyticsCallback) : IAnalyticsFilter {

    override fun evaluateEvent(analyticsData: AnalyticsData): AnalyticsData? {

        val eventData = analyticsData.eventData?.toMutableMap()
        val adobeVisitorMap = mutableMapOf(ECS.Field.AdobeAnalytics.marketingCloudVisitorId.value to (adobeAnalyticsCallback.adobeVisitorID ?: ECS.NoValueProvided))
        val adobeAnalyticsMap = mutableMapOf(ECS.Integration.ADOBE_ANALYTICS.value to adobeVisitorMap)

        // With null eventData nothing is added and null is returned; an existing options value is
        // replaced.
        eventData?.set(ECS.Field.Extended.options.value, adobeAnalyticsMap)

        return AnalyticsData(eventName = analyticsData.eventName, eventData = eventData, context = analyticsData.context)
    }
}
