package com.intuit.spc.authorization.handshake.internal.exception;

/**
 * The SDK's checked exception for failed authorization calls.
 */
public class IntuitAuthorizationException extends Exception {
    public IntuitAuthorizationException(String message) {
        super(message);
    }

    public IntuitAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
