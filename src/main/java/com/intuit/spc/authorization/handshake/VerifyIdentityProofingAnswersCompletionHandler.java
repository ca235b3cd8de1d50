package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers.VerifyIdentityProofingAnswersAsyncTask;

/**
 * Handles the outcome of grading the answers to identity-proofing (out-of-wallet) questions.
 */
public interface VerifyIdentityProofingAnswersCompletionHandler {

    /**
     * The answers passed and the user's tokens are kept; the result says whether an evaluation follows.
     */
    void verifyIdentityProofingAnswersPassed(VerifyIdentityProofingAnswersAsyncTask.Result result);

    /**
     * The answers were refused or could not be graded; the result carries the error.
     */
    void verifyIdentityProofingAnswersFailed(VerifyIdentityProofingAnswersAsyncTask.Result result);
}
