/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.client;

public class IXPClientFactory {
    private static IXPClient sClient;

    /**
     * The one client of the app.
     */
    public static synchronized IXPClient getIXPClient() {
        if (sClient == null) {
            sClient = new IXPClient();
        }
        return sClient;
    }
}
