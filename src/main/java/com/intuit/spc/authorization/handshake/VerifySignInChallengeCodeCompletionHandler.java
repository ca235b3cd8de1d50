package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask;

/**
 * Handles the outcome of a sign-in challenge code check.
 */
public interface VerifySignInChallengeCodeCompletionHandler {

    /**
     * The code was accepted; the result says whether a password update or an evaluation follows.
     */
    void verifySignInChallengeCodePassed(VerifySignInChallengeCodeAsyncTask.Result result);

    /**
     * The code was refused or could not be checked; the result carries the error.
     */
    void verifySignInChallengeCodeFailed(VerifySignInChallengeCodeAsyncTask.Result result);
}
