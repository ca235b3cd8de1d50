package com.intuit.utilities.components.reliabletransmission;

import java.util.HashMap;
import java.util.Map;

/**
 * Where and how an ItemQueue sends its items: the store's name, the request's url, method
 * (Volley's Request.Method), headers and query, how much it may keep and how often it sends.
 */
public class RTConfiguration {
    private final String itemStoreIdentifier;
    private final String url;
    private final int method;
    private final Map<String, String> headers;
    private final Map<String, String> queryParams;
    private final int maxItemQueueSize;
    private final int intervalSeconds;

    public RTConfiguration(String itemStoreIdentifier, String url, int method, Map<String, String> headers,
                           Map<String, String> queryParams, int maxItemQueueSize, int intervalSeconds) {
        this.itemStoreIdentifier = itemStoreIdentifier;
        this.url = url;
        this.method = method;
        this.headers = headers != null ? headers : new HashMap<String, String>();
        this.queryParams = queryParams != null ? queryParams : new HashMap<String, String>();
        this.maxItemQueueSize = maxItemQueueSize;
        this.intervalSeconds = intervalSeconds;
    }

    public String getItemStoreIdentifier() {
        return itemStoreIdentifier;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    /**
     * How many items are gathered before a batch goes out on its own (a drain takes at most this
     * many); 0 keeps nothing.
     */
    public int getMaxItemQueueSize() {
        return maxItemQueueSize;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }
}
