/*
 * Callback receiving the web session hydration URL, plus any error.
 */
package com.intuit.spc.authorization.handshake;

import java.net.URL;

public interface RetrieveWebSessionHydrationUrlCompletionHandler {
    void retrieveWebSessionHydrationUrlCompleted(URL hydrationUrl, Exception errorOrNull);
}
