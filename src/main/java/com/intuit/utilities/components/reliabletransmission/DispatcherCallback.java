/*
 * Lets a Dispatcher report on a request: initiated when sending starts, then success with the
 * response text or failure with the Volley error.
 */
package com.intuit.utilities.components.reliabletransmission;

import com.android.volley.VolleyError;

public interface DispatcherCallback {
    void dispatchSuccess(Dispatcher dispatcher, NetworkRequest networkRequest, String response);

    void dispatchFailed(Dispatcher dispatcher, NetworkRequest networkRequest, VolleyError error);

    void dispatchInitiated(Dispatcher dispatcher, NetworkRequest networkRequest);
}
