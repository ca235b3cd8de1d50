package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.transactions.evalauth.EvalAuthResponse;

/**
 * Handles callbacks after an evalAuth flow has completed or been cancelled.
 */
public interface EvalAuthCompletionHandler {

    /**
     * Handles a failed evalAuth.
     *
     * @param e the exception indicating the evalAuth failed
     */
    void evalAuthFailed(Exception e);

    /**
     * Handles a successful evalAuth.
     */
    void evalAuthCompleted(EvalAuthResponse.Response response);
}
