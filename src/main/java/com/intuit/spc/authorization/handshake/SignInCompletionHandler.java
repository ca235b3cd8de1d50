/*
 * Sign-in callback: told when sign-in starts, then given either a finished result or one that
 * requires a challenge.
 */
package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask;

public interface SignInCompletionHandler {
    void signInStarted();

    void signInCompleted(RequestAccessTokenAsyncTask.Result result);

    void signInChallengeRequired(RequestAccessTokenAsyncTask.Result result);
}
