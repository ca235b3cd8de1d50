package com.intuit.qbes.mobilescanner.Auth;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.spc.authorization.AuthorizationClient;

import java.io.IOException;
import java.util.Map;

/**
 * The access token the warehouse requests carry (Authorization: Bearer), taken from the signed-in
 * user's authorization in the sign-in SDK, refreshed there when it has expired.
 */
public class AuthHelper {

    public interface AuthHelperListener {
        void onAccessTokenAvailable(String accessToken);

        void onAccessTokenErrorResponse(VolleyError error);
    }

    /**
     * Asks for the token; the listener (if any) hears it on the main thread. False when the
     * sign-in SDK cannot be reached.
     */
    public boolean requestAccessToken(AuthHelperListener listener) {
        AuthorizationClient client = AuthManager.getInstance().getAuthorizationClient();
        if (client == null) {
            return false;
        }
        client.checkAuthorizationAsync((result, error) -> {
            if (listener == null) {
                return;
            }
            String token = error == null && result != null ? token(result.getWebRequestAuthorizationHeaders()) : null;
            if (token != null) {
                listener.onAccessTokenAvailable(token);
            } else {
                listener.onAccessTokenErrorResponse(new AuthFailureError(error != null ? error.getMessage() : "No access token"));
            }
        });
        return true;
    }

    /**
     * The token, for the background sync's blocking requests.
     */
    public String requestAccessTokenSynchronously() throws IOException {
        String token = token(AuthManager.getInstance().getAuthorizationHeaders());
        if (token == null) {
            throw new IOException("No access token: the user is not signed in");
        }
        return token;
    }

    private static String token(Map<String, String> headers) {
        String authorization = headers == null ? null : headers.get(NetworkHeaders.AUTHORIZATION);
        String prefix = NetworkHeaders.AUTH_BEARER + " ";
        return authorization != null && authorization.startsWith(prefix) ? authorization.substring(prefix.length()) : null;
    }
}
