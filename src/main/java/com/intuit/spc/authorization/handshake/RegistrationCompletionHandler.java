package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.registration.FidoRegistrationAsyncTask;

/**
 * Handles callbacks after a registration flow has completed or been cancelled.
 */
public interface RegistrationCompletionHandler {

    /**
     * Handles a successful registration.
     *
     * @param fidoAuthenticatorType type of device authenticator
      */
    void registrationCompleted(FidoAuthenticatorType fidoAuthenticatorType);

    /**
     * Handles a failed registration.
     *
     * @param result result obtained from the async task
     */
    void registrationFailed( FidoRegistrationAsyncTask.Result result );

    /**
     * Handles the cancellation of the registration.
     */
    void registrationCancelled();

    /**
     * Handles the displaying of the registration prompt.
     */
    void registrationPrompted();

    /**
     * Handles the dismissal of the registration prompt.
     */
    void registrationPromptDismissed();
}
