/*
 * Declares a completion callback that receives a Segment Analytics.Builder together with an
 * IAnalyticsResponseBuilder.
 */
package com.intuit.intuitappshelllib.Interface

import com.segment.analytics.Analytics

interface IAnalyticsRequestBuilder {
    fun onComplete(analyticsBuilder: Analytics.Builder, analyticsResponseBuilder: IAnalyticsResponseBuilder)
}
