package com.intuit.qbes.mobilescanner.Auth;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.spc.authorization.AuthorizationClient;

import java.io.IOException;

/**
 * The signed-in user's access token for the app's own requests (Authorization: Bearer), from the
 * sign-in SDK, which renews it when it has expired.
 */
public class AuthHelper {

    public interface AuthHelperListener {
        void onAccessTokenAvailable(String response);

        void onAccessTokenErrorResponse(VolleyError error);
    }

    /**
     * Starts getting the token. The listener, if any, gets the token or the error on the main
     * thread. Returns false when there is no authorization client to ask.
     */
    public boolean requestAccessToken(final AuthHelperListener listener) {
        final AuthorizationClient client = AuthManager.getInstance().getAuthorizationClient();
        if (client == null) {
            return false;
        }
        client.checkAuthorizationAsync((result, error) -> {
            final String token = error == null ? client.getSecureData().getAccessToken() : null;
            if (listener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (token != null) {
                    listener.onAccessTokenAvailable(token);
                } else {
                    listener.onAccessTokenErrorResponse(new AuthFailureError(error == null ? "Not signed in" : error.getMessage()));
                }
            });
        });
        return true;
    }

    /**
     * For background work: blocks while the token is checked or renewed.
     */
    public String requestAccessTokenSynchronously() throws IOException {
        AuthorizationClient client = AuthManager.getInstance().getAuthorizationClient();
        if (client == null) {
            throw new IOException("No authorization client");
        }
        try {
            client.checkAuthorization();
        } catch (Exception e) {
            throw new IOException(e);
        }
        String token = client.getSecureData().getAccessToken();
        if (token == null) {
            throw new IOException("Not signed in");
        }
        return token;
    }
}
