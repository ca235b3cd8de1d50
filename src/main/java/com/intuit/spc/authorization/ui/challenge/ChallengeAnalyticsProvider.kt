package com.intuit.spc.authorization.ui.challenge

import com.intuit.spc.authorization.analytics.MetricsAttributeName

/** A flow hosting challenge screens that adds its own attributes to their screen metrics. */
interface ChallengeAnalyticsProvider {
    fun provideAdditionalScreenAttributes(): Map<MetricsAttributeName, String>?
}
