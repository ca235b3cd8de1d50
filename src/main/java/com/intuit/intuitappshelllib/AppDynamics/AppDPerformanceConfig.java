package com.intuit.intuitappshelllib.AppDynamics;

import java.util.Map;

/**
 * Where the shell sends its AppDynamics events: the events endpoint, the request headers (e.g.
 * the account's key) and how often a batch goes out.
 */
public class AppDPerformanceConfig {
    public final String eventsUrl;
    public final Map<String, String> headers;
    public final int intervalSeconds;

    public AppDPerformanceConfig(String eventsUrl, Map<String, String> headers, int intervalSeconds) {
        this.eventsUrl = eventsUrl;
        this.headers = headers;
        this.intervalSeconds = intervalSeconds;
    }
}
