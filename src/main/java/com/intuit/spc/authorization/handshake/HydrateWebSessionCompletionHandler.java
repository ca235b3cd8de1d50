/*
 * Callback told once web session hydration either completes or fails.
 */
package com.intuit.spc.authorization.handshake;

public interface HydrateWebSessionCompletionHandler {
    void hydrationCompleted();

    void hydrationFailed(Exception exception);
}
