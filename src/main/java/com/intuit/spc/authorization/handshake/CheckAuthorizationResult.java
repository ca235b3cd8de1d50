package com.intuit.spc.authorization.handshake;

import java.util.Map;

/**
 * Result of a check that the signed-in user still holds a valid access token.
 */
public class CheckAuthorizationResult {
    private final Map<String, String> mWebRequestAuthorizationHeaders;

    public CheckAuthorizationResult(Map<String, String> webRequestAuthorizationHeaders) {
        mWebRequestAuthorizationHeaders = webRequestAuthorizationHeaders;
    }

    /**
     * @return the headers (Authorization: Bearer ...) to put on requests made for the user.
     */
    public Map<String, String> getWebRequestAuthorizationHeaders() {
        return mWebRequestAuthorizationHeaders;
    }
}
