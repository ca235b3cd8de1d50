/*
 * Renames each analytics event to its "object" and "action" values joined by a colon; for example,
 * "receipt" and "save" give "receipt:save".
 */
package com.intuit.qbes.mobilescanner.analytics

import com.intuit.intuitappshelllib.analytics.AnalyticsData
import com.intuit.intuitappshelllib.analytics.IAnalyticsFilter

class AnalyticsFilter : IAnalyticsFilter{
    override fun evaluateEvent(analyticsData: AnalyticsData): AnalyticsData? {
        analyticsData.eventName = analyticsData.eventData?.get("object") as String? + ":" + analyticsData.eventData?.get("action") as String?
        return analyticsData
    }

}
