// Stand-in for the ThreatMetrix profiling callback (see TMXProfiling).
package com.threatmetrix.TrustDefender;

public interface TMXEndNotifier {
    void complete(TMXProfilingResult result);
}
