// Stand-in for the ThreatMetrix profiling callback (see TrustDefender).
package com.threatmetrix.TrustDefender;

public interface EndNotifier {
    void complete(ProfilingResult result);
}
