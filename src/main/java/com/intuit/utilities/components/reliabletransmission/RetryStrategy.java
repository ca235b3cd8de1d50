package com.intuit.utilities.components.reliabletransmission;

import com.android.volley.VolleyError;

/**
 * When a failed request is sent again, and when it is given up.
 */
public interface RetryStrategy {
    boolean maxRetryCountExceeded(NetworkRequest networkRequest);

    void onSendFailed(ItemQueue itemQueue, NetworkRequest networkRequest, VolleyError error);
}
