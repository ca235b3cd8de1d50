package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication.FidoAuthenticationAsyncTask;

/**
 * Handles callbacks after an authentication flow has completed or been cancelled.
 */
public interface AuthenticationCompletionHandler {

    /**
     * Handles a successful authentication.
     */
    void authenticationCompleted();

    /**
     * Handles a failed authentication.
     *
     * @param result result obtained from the async task
     */
    void authenticationFailed( FidoAuthenticationAsyncTask.Result result );

    /**
     * Handles the cancellation of the authentication.
     */
    void authenticationCancelled();

    /**
     * Handles the displaying of the authentication prompt.
     */
    void authenticationPrompted();

    /**
     * Handles the dismissal of the authentication prompt.
     */
    void authenticationPromptDismissed();
}
