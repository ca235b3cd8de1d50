/*
 * The filter contract: when AnalyticsFilterManager gets null back, it leaves the event unchanged.
 */
package com.intuit.intuitappshelllib.analytics

interface IAnalyticsFilter {
    fun evaluateEvent(analyticsData: AnalyticsData): AnalyticsData?
}
