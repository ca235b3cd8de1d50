/*
 * Callback receiving the risk-profiling data together with any error from profiling.
 */
package com.intuit.spc.authorization.handshake;

public interface PerformRiskProfilingCompletionHandler {
    void performRiskProfilingCompleted(RiskProfilingData riskProfilingData, Exception errorOrNull);
}
