/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.android.filters.CacheScope;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.enums.ConfigEnvironmentEnum;

/**
 * How the client is set up: its cache scope, the app it serves, the environment and timeouts.
 */
public class IXPConfig {
    static final long DEFAULT_TIMEOUT = 30000;

    private final CacheScope cacheScope;
    private final ClientInfo clientInfo;
    private final ConfigEnvironmentEnum environment;
    private final long persistentAsgmtSvcCXTimeout;

    private IXPConfig(Builder builder) {
        cacheScope = builder.cacheScope;
        clientInfo = builder.clientInfo;
        environment = builder.environment;
        persistentAsgmtSvcCXTimeout = builder.dataServiceCXTimeout;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * Connect timeout of the persistent assignment service, in milliseconds.
     */
    public long getPersistentAsgmtSvcCXTimeout() {
        return persistentAsgmtSvcCXTimeout;
    }

    public static class Builder {
        private CacheScope cacheScope = new CacheScope();
        private ClientInfo clientInfo;
        private ConfigEnvironmentEnum environment = ConfigEnvironmentEnum.PROD;
        private long dataServiceCXTimeout = DEFAULT_TIMEOUT;

        public Builder cacheScope(CacheScope cacheScope) {
            this.cacheScope = cacheScope;
            return this;
        }

        public Builder clientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public Builder pollForUpdates(boolean poll) {
            return this;
        }

        public Builder pollingInterval(int seconds) {
            return this;
        }

        public Builder enableCDN(boolean enable) {
            return this;
        }

        public Builder enableOfflineRemoteAssignments(boolean enable) {
            return this;
        }

        public Builder environment(ConfigEnvironmentEnum environment) {
            this.environment = environment;
            return this;
        }

        public Builder dataServiceCXTimeout(long millis) {
            dataServiceCXTimeout = millis;
            return this;
        }

        public Builder dataServiceReadTimeout(long millis) {
            return this;
        }

        public IXPConfig build() {
            return new IXPConfig(this);
        }
    }
}
