// Stand-in for the ThreatMetrix TrustDefender device-profiling SDK (com.threatmetrix.TrustDefender),
// which no registry serves. It answers as a device that cannot be profiled: every profile request
// ends with THM_Connection_Error for the session id it was given, and nothing is sent anywhere.
package com.threatmetrix.TrustDefender;

public class TrustDefender {
    private static final TrustDefender INSTANCE = new TrustDefender();

    private Config config;

    public static TrustDefender getInstance() {
        return INSTANCE;
    }

    public void init(Config config) {
        this.config = config;
    }

    public void doProfileRequest(String sessionId, EndNotifier endNotifier) {
        if (config == null) {
            throw new IllegalStateException("TrustDefender is not initialized");
        }
        endNotifier.complete(new ProfilingResult(THMStatusCode.THM_Connection_Error, sessionId));
    }
}
