/*
 * Supplies the Adobe visitor ID; when it is null, AdobeIntegrationFilter uses ECS.NoValueProvided
 * instead.
 */
package com.intuit.intuitappshelllib.analytics

interface IAdobeAnalyticsCallback {
    val adobeVisitorID: String?
}
