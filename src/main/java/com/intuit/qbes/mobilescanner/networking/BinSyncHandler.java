/*
 * Collects the result of a bin synchronization request and reports it to a client through
 * Callback. Volley's handler delivers headers via onResponseHeader, which copies three sync
 * headers into mResponseHeaderMap, and then the body or an error. Either one triggers
 * notifyClient. The bin list, header map and error message live on the instance, so each
 * notification carries whatever has been stored so far.
 */
package com.intuit.qbes.mobilescanner.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.Bin;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Class to Handle Bin Synchronization Response
 */
public class BinSyncHandler implements VolleyRequestHandler.Callback {
    private List<Bin> bins;
    private String Tag = BinSyncHandler.class.toString();
    private Callback mClient;
    private Map<String, String> mResponseHeaderMap = new HashMap<>();
    private PrcErrorMessage prcErrorMessage = null;

    /**
     * A null client is allowed; notifications are then dropped.
     */
    public BinSyncHandler(Callback client) {
        this.mClient = client;
    }

    @Override
    public void onResponse(final String response) {
        try {
            // Any parse failure yields a null list, which the client receives in place of bins.
            bins = Bin.binsFromJson(response);
        } catch (Exception ex) {
            bins = null;
        }
        notifyClient();
    }


    @Override
    public void onResponseHeader(final NetworkResponse response) {
            setResponseHeader(response);
    }

    public void setResponseHeader(NetworkResponse response) {
        // Keys are always the three sync header names; a header absent from a non-empty response
        // is stored with a null value.
        if (response.headers != null && response.headers.size() > 0) {
            mResponseHeaderMap.put(NetworkHeaders.SYNCTIME_HEADER, response.headers.get(NetworkHeaders.SYNCTIME_HEADER));
            mResponseHeaderMap.put(NetworkHeaders.USERTAG_HEADER, response.headers.get(NetworkHeaders.USERTAG_HEADER));
            mResponseHeaderMap.put(NetworkHeaders.BINTAG_HEADER, response.headers.get(NetworkHeaders.BINTAG_HEADER));
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Parse Error
        prcErrorMessage = Utilities.parseVolleyError(error);
        // On error the bins field keeps its previous value, null if no body was parsed.
        notifyClient();
    }

    private void notifyClient() {
        if (mClient != null) {
            // prcErrorMessage is never reset, so once set it is passed on every later notification
            // from this instance.
            mClient.onResponseBins(prcErrorMessage, mResponseHeaderMap, bins);
        }
    }

    public interface Callback {
        void onResponseBins(final PrcErrorMessage message, final Map<String, String> mResponseHeaderMap, final List<Bin> bins);
    }
}
