/*
 * Callback receiving the scopes after a token refresh, plus any error.
 */
package com.intuit.spc.authorization.handshake;

import java.util.Collection;

public interface RefreshAccessTokenCompletionHandler {
    void refreshAccessTokenCompleted(Collection<String> scopes, Exception errorOrNull);
}
