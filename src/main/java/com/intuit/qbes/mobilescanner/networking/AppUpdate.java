/*
 * Fetches the app's auto-update settings with an access-token-authenticated GET and hands the
 * advertised version and download URL to a callback. FetchAppUpdate builds an AuthStringRequest
 * and starts it. The request fetches a token first and only then queues itself, so the response
 * listener runs later on Volley's callback. The parsed values land in the instance fields version
 * and downloadURL, which keep their last values between fetches. Parse failures, token or network
 * errors and start failures are only logged; the callback is not invoked for them.
 */
package com.intuit.qbes.mobilescanner.networking;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;

import org.json.JSONObject;

public class AppUpdate {
    private static final String DOWNLOAD_URL = "downloadUrl";
    private static final String APP_VERSION = "appVersion";
    private static final String AUTO_UPDATE = "autoUpdateInfo";
    private String  appUpdateTAG = "Update";

    /**
     * Defaults reported when a fetch returns a null body before any successful parse: version 0
     * and an empty URL.
     */
    private int version = 0;
    private String downloadURL = "";
    public void FetchAppUpdate(final Context cxt , final AppUpdateCallback appUpdateCallback){
        try{
            // Request a string response from the provided URL.
            final AuthStringRequest authStringRequest = new AuthStringRequest(Request.Method.GET, "https://config-service.example/v1/configuration?platform=1", null, cxt.getString(R.string.auth_config_content_type_json), null, cxt.getString(R.string.auth_config_encoding_to_use), appUpdateTAG, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (response != null) {

                            // Expects a body such as
                            // {"autoUpdateInfo":{"appVersion":3,"downloadUrl":"…"}}; a missing
                            // object or key throws a JSONException, which the catch below logs, so
                            // the callback is skipped.
                            JSONObject jsonObject = new JSONObject(response).getJSONObject(AUTO_UPDATE);
                            version = jsonObject.getInt(APP_VERSION);
                            downloadURL = jsonObject.getString(DOWNLOAD_URL);
                        }
                        // Also reached when the response is null, in which case the callback gets
                        // whatever the fields already hold.
                        appUpdateCallback.onFetchAppUpdate(version, downloadURL);

                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.d("Error:", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // handle failure
                    VolleyLog.d("Response", "Error: " + error.getMessage());
                }
            }) {
                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // Replaces the error with one whose message is the raw response body,
                        // decoded with the platform default charset, so the error listener logs
                        // the server's text instead of Volley's generic message.
                        volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                    }

                    return volleyError;
                }
            };

            // starting network request
            boolean request = authStringRequest.startRequest();

            // False means the token request could not be started, so no response or error callback
            // will follow.
            if (!request) {
                APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Failed to start config request", null);
            }

        }catch (Exception e){
            // Catches failures while building the request, for example resource lookups on the
            // passed Context.
            APMLogger.getInstance().reportException(null, e);
            if (e.getMessage() != null) {
                Log.d("Fetch Error:", e.getMessage());
            }
        }
    }

    public interface AppUpdateCallback {
        void onFetchAppUpdate(int version, String url);
    }
}
