// Stand-in for the ThreatMetrix profiling settings (see TMXProfiling): keeps what it is given.
package com.threatmetrix.TrustDefender;

import android.content.Context;

import com.threatmetrix.TrustDefender.TMXProfilingConnections.TMXProfilingConnections;

public class TMXConfig {
    private String fpServer;
    private Context context;
    private String orgId;
    private TMXProfilingConnections profilingConnections;

    public TMXConfig setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public TMXConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public TMXConfig setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public TMXConfig setProfilingConnections(TMXProfilingConnections profilingConnections) {
        this.profilingConnections = profilingConnections;
        return this;
    }
}
