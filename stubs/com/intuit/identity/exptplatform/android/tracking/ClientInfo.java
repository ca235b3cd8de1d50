/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It has no
 * experiment service behind it, so its cache holds no experiments: see IXPClient.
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
