// Stand-in for the ThreatMetrix profiling connection settings (see TMXProfiling).
package com.threatmetrix.TrustDefender.TMXProfilingConnections;

import java.util.concurrent.TimeUnit;

public class TMXProfilingConnections {
    private long connectionTimeoutMillis;

    public TMXProfilingConnections setConnectionTimeout(int timeout, TimeUnit unit) {
        connectionTimeoutMillis = unit.toMillis(timeout);
        return this;
    }
}
