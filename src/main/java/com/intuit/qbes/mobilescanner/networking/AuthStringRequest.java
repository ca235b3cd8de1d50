/*
 * A Volley StringRequest that carries its own body, content type, encoding and headers, and that
 * holds off queueing until an access token is available. Callers construct it and then call
 * startRequest, which asks a new AuthHelper for a token with this object as listener. On success
 * onAccessTokenAvailable adds an Authorization bearer header to mHeaders and adds the request to
 * the AppController queue. On failure onAccessTokenErrorResponse passes the error to the same
 * error listener used for network failures.
 */
package com.intuit.qbes.mobilescanner.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.intuit.qbes.mobilescanner.Auth.AuthHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AuthStringRequest extends StringRequest implements AuthHelper.AuthHelperListener {

    /**
     * Either the caller's map, which onAccessTokenAvailable then writes into directly, or a map
     * created there when none was given.
     */
    private Map<String, String> mHeaders;
    private AuthHelper mAuthHelper;
    private String mBody;
    private String mBodyContentType;
    private String mEncodingUsed;

    public AuthStringRequest(int method,
                             String url,
                             String body,
                             String contentType,
                             Map<String, String> headers,
                             String encodingToUse,
                             String requestTag,
                             Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mBody = body;
        mBodyContentType = contentType;
        mHeaders = headers;
        mEncodingUsed = encodingToUse;

        //Setting retry policy
        //Timeout is 2500 ms, with a single retry on failure
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                2500,
                1,
                1f);
        // With a 2500 ms initial timeout, one retry and a backoff multiplier of 1, Volley adds
        // 2500 × 1 to the timeout on retry, so the second attempt waits 5000 ms.
        super.setRetryPolicy(policy);
        // The tag lets Volley's queue group or cancel requests by the caller-chosen tag.
        super.setTag(requestTag);
    }

    @Override
    public String getBodyContentType() {
        return mBodyContentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A caller-supplied map is returned as is; null falls back to StringRequest's default
        // headers.
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body sends no body. An unknown encoding name is logged below and also sends
            // no body.
            return mBody == null ? null : mBody.getBytes(mEncodingUsed);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Failed while encoding %s using %s: %s", mBody, mEncodingUsed,
                    uee.getMessage());
            return null;
        }
    }

    /**
     * Request AccessToken from AuthHandler
     *
     * @return true | false specifying the success of the options
     */
    public boolean startRequest() {
        // Each call creates a new helper, so calling this twice issues two token requests, and
        // each can queue this same request.
        mAuthHelper = new AuthHelper();

        //Get the access token from the Auth Service
        boolean createRequest = mAuthHelper.requestAccessToken(this);
        return createRequest;
    }

    /**
     * Callback from Authhandler
     *
     * @param response
     */
    @Override
    public void onAccessTokenAvailable(String response) {
        if (mHeaders == null) mHeaders = new HashMap<>();
        // Header value is the bearer prefix, a space, then the token string received.
        mHeaders.put(NetworkHeaders.AUTHORIZATION, NetworkHeaders.AUTH_BEARER + " " + response);

        //Token attached, queue the request
        AppController.getInstance().addToRequestQueue(this);
    }

    /**
     * Error callback from the AuthHandler
     * @param error
     */
    @Override
    public void onAccessTokenErrorResponse(VolleyError error) {
        // Token failures reach the caller through the same listener as HTTP errors, so callers
        // handle both in one place.
        Response.ErrorListener listener = getErrorListener();
        if (listener != null) {
            listener.onErrorResponse(error);
        }
    }
}
