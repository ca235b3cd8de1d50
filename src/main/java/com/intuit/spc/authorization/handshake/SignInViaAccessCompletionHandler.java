/*
 * Like the sign-in callback, except that a failure arrives as a separate exception callback
 * instead of inside a result.
 */
package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.ui.signin.model.SignInResult;

public interface SignInViaAccessCompletionHandler {
    void signInStarted();

    void signInCompleted(SignInResult.Completed result);

    void signInChallengeRequired(SignInResult.ChallengeRequired result);

    void signInFailed(Exception e);
}
