package com.intuit.spc.authorization.handshake.internal.transactions.mfa;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.http.data.MfaOptionExtensionsKt;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationWithRiskProfilingTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.MfaOption;

/**
 * Base of the multi-factor requests: the bearer token they are made with and the channel a
 * confirmation code goes out on. A subclass reads its answer in handleSpecificMFATransactionResponse.
 */
public abstract class BaseMFATransaction extends BaseAuthorizationWithRiskProfilingTransaction {

    /** The channel of a confirmation code; its name is what the server is sent. */
    public enum ChallengeType {
        SMS,
        VOICE,
        EMAIL,
        TOTP,
        SMS_OOW,
        PASSWORD,
        SELECT_ACCOUNT
    }

    protected String mAccessToken;

    protected ChallengeType mChallengeType;

    protected BaseMFATransaction(AuthorizationClient authorizationClient, @NonNull String riskProfilingSessionId,
                                 String riskProfilingErrorContext) {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setChallengeType(ChallengeType challengeType) {
        mChallengeType = challengeType;
    }

    /**
     * The challenge token type that verifies a code sent over {@code challengeType}.
     */
    protected MfaOption getChannelForChallengeVerification(ChallengeType challengeType) {
        return MfaOptionExtensionsKt.toMfaOption(challengeType);
    }

    /**
     * A call that got no answer throws; any answer, whatever its status, goes to the subclass.
     */
    @Override
    public void handleResponse(HttpClient.Response response) throws Exception {
        validateResponse(response);
        handleSpecificMFATransactionResponse(response);
    }

    protected abstract void handleSpecificMFATransactionResponse(HttpClient.Response response) throws Exception;
}
