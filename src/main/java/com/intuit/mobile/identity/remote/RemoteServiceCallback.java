package com.intuit.mobile.identity.remote;

import org.json.JSONObject;

/**
 * Receives the service's JSON answer to a post, or null when the post failed or was cancelled.
 */
public interface RemoteServiceCallback {
    void onSuccess(JSONObject jsonObject);
}
