// Stand-in for the ThreatMetrix profiling result (see TMXProfiling).
package com.threatmetrix.TrustDefender;

public class TMXProfilingResult {
    private final TMXStatusCode status;
    private final String sessionID;

    public TMXProfilingResult(TMXStatusCode status, String sessionID) {
        this.status = status;
        this.sessionID = sessionID;
    }

    public TMXStatusCode getStatus() {
        return status;
    }

    public String getSessionID() {
        return sessionID;
    }
}
