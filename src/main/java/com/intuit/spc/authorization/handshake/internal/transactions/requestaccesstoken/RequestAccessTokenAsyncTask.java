package com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken;

import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;

import java.util.List;

/**
 * Holder of the result that the old-style sign-in handlers receive.
 */
public class RequestAccessTokenAsyncTask {
    public static class Result {
        public boolean updatePasswordRequired;
        public List<String> scopes;
        public List<ChallengeOption> challengeOptions;
        public Exception error;
    }
}
