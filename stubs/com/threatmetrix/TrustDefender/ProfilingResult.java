// Stand-in for the ThreatMetrix profiling result (see TrustDefender).
package com.threatmetrix.TrustDefender;

public class ProfilingResult {
    private final THMStatusCode status;
    private final String sessionID;

    public ProfilingResult(THMStatusCode status, String sessionID) {
        this.status = status;
        this.sessionID = sessionID;
    }

    public THMStatusCode getStatus() {
        return status;
    }

    public String getSessionID() {
        return sessionID;
    }
}
