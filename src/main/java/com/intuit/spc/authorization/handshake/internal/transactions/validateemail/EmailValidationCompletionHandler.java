package com.intuit.spc.authorization.handshake.internal.transactions.validateemail;

/**
 *
 * Handler that will get called when validating email address process completes.
 * SDK clients will implement the below method and pass the implementation to the SDK
 */
public interface EmailValidationCompletionHandler {
    /**
     *
     * This methods will give successful validate email address object, else it will give error object
     *
     * @param emailValidationResponse The email address validation response object
     * @param error Object that contains error information
     */
    void emailValidationCompleted(EmailValidationResponse emailValidationResponse, Exception error);
}
