/*
 * Sends every NetworkRequest through one Volley RequestQueue and reports to the single
 * DispatcherCallback. dispatchInitiated comes first, then dispatchSuccess or dispatchFailed from
 * Volley's listeners. setDispatcherCallback has to be called before dispatch, because dispatch
 * uses the callback at once.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.app.Application;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Sends each request with Volley: the payload as body, the headers, and the query parameters
 * added to the url.
 */
public class DefaultDispatcher implements Dispatcher {
    private final RequestQueue requestQueue;
    private DispatcherCallback callback;

    public DefaultDispatcher(Application application, RTConfiguration configuration) {
        requestQueue = Volley.newRequestQueue(application.getApplicationContext());
    }

    @Override
    public void setDispatcherCallback(DispatcherCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dispatch(final NetworkRequest networkRequest) {
        callback.dispatchInitiated(this, networkRequest);
        // Appends the query parameters to any query the url already has: path?a=1 with {b=2}
        // becomes path?a=1&b=2, and Uri.Builder encodes the values.
        Uri.Builder url = Uri.parse(networkRequest.getUrl()).buildUpon();
        if (networkRequest.getQueryParams() != null) {
            for (Map.Entry<String, String> entry : networkRequest.getQueryParams().entrySet()) {
                url.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The request's method, the built url and the two listeners go to Volley, which by default
        // delivers responses on the main thread.
        requestQueue.add(new StringRequest(networkRequest.getMethod(), url.build().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.dispatchSuccess(DefaultDispatcher.this, networkRequest, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.dispatchFailed(DefaultDispatcher.this, networkRequest, error);
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The payload bytes are sent as the body unchanged.
                return networkRequest.getPayload();
            }

            @Override
            public String getBodyContentType() {
                // A Content-Type header, when present, also sets the body's content type;
                // otherwise Volley's default form-encoded type applies.
                String type = networkRequest.getHeaders() != null ? networkRequest.getHeaders().get("Content-Type") : null;
                return type != null ? type : super.getBodyContentType();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When the request has no headers, Volley's default, an empty map, is used.
                return networkRequest.getHeaders() != null ? networkRequest.getHeaders() : super.getHeaders();
            }
        });
    }
}
