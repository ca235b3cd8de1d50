package com.intuit.spc.authorization.handshake.internal.transactions;

import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;

import java.util.List;
import java.util.Map;

/**
 * Reads the app's own HTTP responses (made with the SDK's bearer token) for authorization
 * failures: a 401 means the token was refused and the user has to be authorized again.
 */
public class ApplicationHttpTransaction {
    private static final int HTTP_UNAUTHORIZED = 401;

    private final AuthorizationClientInternal mAuthorizationClient;

    public ApplicationHttpTransaction(AuthorizationClientInternal authorizationClient) {
        mAuthorizationClient = authorizationClient;
    }

    public static boolean hasAuthorizationFailureResponse(Integer status, Map<String, List<String>> headers) {
        return status != null && status == HTTP_UNAUTHORIZED;
    }

    /**
     * Throws for an error status: IntuitAuthorizationException for an authorization failure
     * (with the server's WWW-Authenticate challenge), NetworkCommunicationException for others.
     */
    public void handleResponseError(Integer status, Map<String, List<String>> headers) throws IntuitAuthorizationException {
        if (hasAuthorizationFailureResponse(status, headers)) {
            throw new IntuitAuthorizationException("Authorization failed: " + headerValue(headers, "WWW-Authenticate"));
        }
        if (status != null && status >= 400) {
            throw new NetworkCommunicationException(status, "HTTP error " + status);
        }
    }

    private static String headerValue(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }
}
