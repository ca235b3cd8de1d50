package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;

/**
 * Handles callbacks after a deregistration flow has completed or been cancelled.
 */
public interface DeregistrationCompletionHandler {

    /**
     * Handles the cancellation of the deregistration.
     */
    void deregistrationCancelled();

    /**
     * Handles a failed deregistration.
     *
     * @param e the exception indicating the deregistration failure
     */
    void deregistrationFailed(Exception e, FidoAuthenticatorType fidoAuthenticatorType);

    /**
     * Handles a successful deregistration.
     */
    void deregistrationCompleted(FidoAuthenticatorType fidoAuthenticatorType);
}
