/*
 * Collects the outcome of a device-pairing request from Volley callbacks and passes it to one
 * client callback. Response headers are copied into a map as they arrive. On a body or an error,
 * the client gets the parsed error (null unless an error arrived), that map, and the body (null
 * unless a body arrived).
 */
package com.intuit.qbes.mobilescanner.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;

import java.util.HashMap;
import java.util.Map;

public class DevicePairSyncHandler implements VolleyRequestHandler.Callback {

    private Callback mClient;
    private String Tag = TaskSyncHandler.class.toString();
    private String mResponse;
    private Map<String, String> mResponseHeaderMap = new HashMap<>();
    private PrcErrorMessage prcErrorMessage;

    public DevicePairSyncHandler(final Callback client) {
        mClient = client;
    }

    @Override
    public void onResponse(final String response) {
        mResponse = response;
        notifyClient();
    }

    @Override
    public void onResponseHeader(final NetworkResponse networkResponse) {

        setResponseHeader(networkResponse);
    }

    /**
     * Does nothing when there are no headers. Otherwise it stores the sync-time and user-tag
     * headers, either of which may be null, plus the HTTP status code under
     * DEVICEPAIRRESPONSETYPE.
     */
    public void setResponseHeader( NetworkResponse response ) {
        if (response.headers == null || response.headers.size() <= 0) {
            return;
        }

        mResponseHeaderMap.put(NetworkHeaders.SYNCTIME_HEADER, response.headers.get(NetworkHeaders.SYNCTIME_HEADER));
        mResponseHeaderMap.put(NetworkHeaders.USERTAG_HEADER, response.headers.get(NetworkHeaders.USERTAG_HEADER));
        mResponseHeaderMap.put(NetworkHeaders.DEVICEPAIRRESPONSETYPE, String.valueOf(response.statusCode));
    }

    @Override
    public void onErrorResponse(final VolleyError error) {

        prcErrorMessage = Utilities.parseVolleyError(error);
        notifyClient();
    }

    /**
     * Skipped when no client was given. The map passed is the live field, so later header updates
     * show in it.
     */
    private void notifyClient() {
        if (mClient != null) {
            mClient.onResponse(prcErrorMessage, mResponseHeaderMap, mResponse);
        }
    }

    public interface Callback {

        /**
         * Called when the network request completes, successfully or with an error.
         */
        void onResponse(PrcErrorMessage prcErrorMessage, final Map<String, String> responseHeader, final String response );
    }
}
