/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.tracking;

/**
 * The app using the client, as sent in the client_info header.
 */
public class ClientInfo {
    private final String appName;
    private final String appVersion;

    public ClientInfo(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    public String getClientInfoForHeader() {
        return appName + "/" + appVersion;
    }
}
