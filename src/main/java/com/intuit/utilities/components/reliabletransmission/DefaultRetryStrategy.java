package com.intuit.utilities.components.reliabletransmission;

import com.android.volley.VolleyError;

/**
 * Up to MAX_RETRIES sends again, each after twice the wait of the one before (starting at one
 * send interval).
 */
public class DefaultRetryStrategy implements RetryStrategy {
    static final int MAX_RETRIES = 5;
    private final RTConfiguration configuration;

    public DefaultRetryStrategy(RTConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean maxRetryCountExceeded(NetworkRequest networkRequest) {
        return networkRequest.getRetryCount() >= MAX_RETRIES;
    }

    @Override
    public void onSendFailed(ItemQueue itemQueue, NetworkRequest networkRequest, VolleyError error) {
        long wait = configuration.getIntervalSeconds() * 1000L << networkRequest.getRetryCount();
        networkRequest.setRetryTime(System.currentTimeMillis() + wait);
        itemQueue.getItemStore().updateNetworkRequest(networkRequest);
    }
}
