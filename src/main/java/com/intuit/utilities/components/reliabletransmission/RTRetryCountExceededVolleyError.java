package com.intuit.utilities.components.reliabletransmission;

import com.android.volley.VolleyError;

/**
 * Reported when a request is dropped after too many failed sends.
 */
public class RTRetryCountExceededVolleyError extends VolleyError {
    public RTRetryCountExceededVolleyError(String message) {
        super(message);
    }
}
