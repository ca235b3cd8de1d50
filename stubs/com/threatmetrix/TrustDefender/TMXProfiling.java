// Stand-in for the newer profiling entry point of the ThreatMetrix SDK (TMXProfiling), which no
// registry serves; it is what TrustDefenderRiskProfiler calls. Like TrustDefender, it answers as a
// device that cannot be profiled: each profile ends with TMX_Connection_Error for the session id it
// was given, and nothing is sent anywhere.
package com.threatmetrix.TrustDefender;

public class TMXProfiling {
    private static final TMXProfiling INSTANCE = new TMXProfiling();

    private TMXConfig config;

    public static TMXProfiling getInstance() {
        return INSTANCE;
    }

    public void init(TMXConfig config) {
        this.config = config;
    }

    public void profile(String sessionId, TMXEndNotifier endNotifier) {
        if (config == null) {
            throw new IllegalStateException("TMXProfiling is not initialized");
        }
        endNotifier.complete(new TMXProfilingResult(TMXStatusCode.TMX_Connection_Error, sessionId));
    }
}
