package com.intuit.spc.authorization.handshake;

/**
 * Handles callbacks after a confirmation request is sent to a user.
 */
public interface ConfirmationRequestHandler {

    /**
     * Handles the completion of a confirmation request initiation operation.
     *
     * @param requestId Identifies the request for the confirmation operation.
     * @param statusCode Status code for the request initiated.
     * @param exception Any exception which occurred during the confirmation request sending operation.
     */
    void confirmationRequestCompleted( String requestId, int statusCode, Exception exception );

}
