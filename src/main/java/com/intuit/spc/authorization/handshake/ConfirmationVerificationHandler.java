package com.intuit.spc.authorization.handshake;

import com.intuit.spc.authorization.handshake.internal.transactions.phoneverification.confirmationverification.ConfirmationVerificationAsyncTask;

/**
 * Handles callbacks after a confirmation request is sent to a user and the user responds to the
 * request.
 */
public interface ConfirmationVerificationHandler {

    /**
     * Handles the completion of a confirmation request operation.
     *
     * @param result The result of the confirmation operation.
     */
     void confirmationVerificationCompleted( ConfirmationVerificationAsyncTask.Result result );

 }
