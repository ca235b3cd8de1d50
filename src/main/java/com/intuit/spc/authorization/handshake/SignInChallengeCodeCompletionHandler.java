package com.intuit.spc.authorization.handshake;

/**
 * Handles the outcome of a request for a sign-in challenge code.
 */
public interface SignInChallengeCodeCompletionHandler {

    /**
     * The code was sent; it has {@code codeLength} digits.
     */
    void signInChallengeCodeRequestCompleted(int codeLength);

    /**
     * The code could not be sent.
     */
    void signInChallengeCodeRequestFailed(Exception error);
}
