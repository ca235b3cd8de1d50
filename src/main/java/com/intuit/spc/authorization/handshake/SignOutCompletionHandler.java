/*
 * Callback told when sign-out ends, with the throwable, if any.
 */
package com.intuit.spc.authorization.handshake;

public interface SignOutCompletionHandler {
    void onSignOutCompleted(Throwable errorOrNull);
}
