/*
 * Callback told when sign-up ends, with the exception, if any.
 */
package com.intuit.spc.authorization.handshake;

public interface SignUpCompletionHandler {
    void signUpCompleted(Exception errorOrNull);
}
