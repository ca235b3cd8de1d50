/*
 * Declares a completion callback that receives only a Segment Analytics.Builder.
 */
package com.intuit.intuitappshelllib.Interface

import com.segment.analytics.Analytics

interface IAnalyticsResponseBuilder {
    fun onComplete(analyticsBuilder: Analytics.Builder)
}
