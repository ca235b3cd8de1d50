/*
 * Callback carrying a check's authorization result together with an error, if any.
 */
package com.intuit.spc.authorization.handshake;

public interface CheckAuthorizationCompletionHandler {
    void checkAuthorizationCompleted(CheckAuthorizationResult result, Exception errorOrNull);
}
