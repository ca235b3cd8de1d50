/*
 * Checks how DefaultAnalyticsDelegate builds the event bus URL: the environment picks the host
 * (PROD or the e2e host for QA), a topic adds /segment/<topic> before /batch while an empty topic
 * gives /v2/batch, and a system property under EVENT_BUS_HOST_PROPERTY replaces the host.
 */
package com.intuit.intuitappshelllib.eventBase;

import static org.junit.Assert.assertEquals;

import com.intuit.intuitappshelllib.config.EnvironmentType;

import org.junit.Test;

public class DefaultAnalyticsDelegateTest {

    @Test
    public void eventBusUrlFollowsEnvironmentTopicAndHostSetting() {
        DefaultAnalyticsDelegate delegate = DefaultAnalyticsDelegate.INSTANCE;
        assertEquals("https://eventbus.analytics.example/v2/segment/sbseg-qbdt-clickstream/batch",
                delegate.getEventBusProxyURL(EnvironmentType.PROD, "sbseg-qbdt-clickstream"));
        assertEquals("https://eventbus-e2e.analytics.example/v2/segment/sbseg-qbdt-clickstream/batch",
                delegate.getEventBusProxyURL(EnvironmentType.QA, "sbseg-qbdt-clickstream"));
        assertEquals("https://eventbus.analytics.example/v2/batch", delegate.getEventBusProxyURL(EnvironmentType.PROD, ""));

        System.setProperty(DefaultAnalyticsDelegate.EVENT_BUS_HOST_PROPERTY, "http://127.0.0.1:8080");
        try {
            assertEquals("http://127.0.0.1:8080/v2/segment/sbseg-qbdt-clickstream/batch",
                    delegate.getEventBusProxyURL(EnvironmentType.PROD, "sbseg-qbdt-clickstream"));
        } finally {
            // System properties are JVM-wide, so clearing in finally stops a failed assertion from
            // pointing later URLs at the local host.
            System.clearProperty(DefaultAnalyticsDelegate.EVENT_BUS_HOST_PROPERTY);
        }
    }
}
