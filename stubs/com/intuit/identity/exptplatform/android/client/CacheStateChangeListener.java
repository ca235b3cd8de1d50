/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.client;

/**
 * Told when the client's experiment cache is ready, refreshed, or failed.
 */
public interface CacheStateChangeListener {
    void onCacheInitialize();

    void onCacheInitializationFailure(Exception ex);

    void onCacheRefresh();

    void onCacheRefreshFailure(Exception ex);
}
