/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It has no
 * experiment service behind it, so its cache holds no experiments: see IXPClient.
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
