/*
 * Keeps the risk profiling session id and error context that a transaction was created with, and
 * turns them into request headers through RiskProfilingKt.getRiskProfilingHeaders, together with
 * the configured adapter id. Subclasses either take the map as it is or merge it into their own
 * header map.
 */
package com.intuit.spc.authorization.handshake.internal.transactions;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilingKt;

import java.util.Map;

/**
 * A transaction whose request carries the risk profiling session of the device (the
 * intuit_risk_profiling_data header, and intuit_errorcontext when profiling failed).
 */
public abstract class BaseAuthorizationWithRiskProfilingTransaction extends BaseAuthorizationTransaction {
    public static final String INTUIT_ACCEPT_AUTHCHALLENGE_HEADER = "intuit_accept_authchallenge";
    public static final String INTUIT_CAPTCHA_RESPONSE_HEADER = "intuit_captcha_response";
    public static final String INTUIT_CAPTCHA_REQUIRED_HEADER = "intuit_captcha_required";

    private final String riskProfilingSessionId;
    private final String riskProfilingErrorContext;

    protected BaseAuthorizationWithRiskProfilingTransaction(AuthorizationClient authorizationClient,
                                                            @NonNull String riskProfilingSessionId,
                                                            String riskProfilingErrorContext) {
        super(authorizationClient);
        this.riskProfilingSessionId = riskProfilingSessionId;
        this.riskProfilingErrorContext = riskProfilingErrorContext;
    }

    /**
     * Reads the adapter id from the client's configuration on each call, not when the transaction
     * is constructed.
     */
    protected Map<String, String> getRiskProfilingHeaders() {
        return RiskProfilingKt.getRiskProfilingHeaders(
                getAuthorizationClient().getConfigurationUtil().getRiskProfilingAdapterId(),
                riskProfilingSessionId, riskProfilingErrorContext);
    }

    /**
     * putAll replaces any entry of the same name that is already in headers, so the risk profiling
     * values win over ones set earlier.
     */
    protected void addRiskProfilingHeaders(Map<String, String> headers) {
        headers.putAll(getRiskProfilingHeaders());
    }
}
