// Stand-in for the ThreatMetrix profiling settings (see TrustDefender).
package com.threatmetrix.TrustDefender;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class Config {
    private long timeoutMillis;
    private String fpServer;
    private String orgId;
    private Context context;

    public Config setTimeout(int timeout, TimeUnit unit) {
        timeoutMillis = unit.toMillis(timeout);
        return this;
    }

    public Config setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public Config setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public Config setContext(Context context) {
        this.context = context;
        return this;
    }
}
