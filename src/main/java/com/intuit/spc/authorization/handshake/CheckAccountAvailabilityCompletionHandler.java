package com.intuit.spc.authorization.handshake;

/**
 * Receives the answer of a check whether a phone number is still free for a new account.
 */
public interface CheckAccountAvailabilityCompletionHandler {
    void onCheckAccountAvailabilitySuccess(boolean isPhoneNumberAvailable);

    void onCheckAccountAvailabilityFailed(Exception exception);
}
