package com.intuit.spc.authorization.handshake;

/**
 * Handles the outcome of the contact-info check after a sign-in: which of the user's contact
 * details the server asks to update or confirm, with the details it holds.
 */
public interface CheckContactInfoStatusCompletionHandler {

    void onCheckContactInfoStatusCompleted(
            boolean emailUpdate,
            boolean phoneUpdate,
            boolean phoneVerified,
            boolean fullNameUpdate,
            String email,
            String username,
            String firstName,
            String lastName,
            String phoneNumber);

    void onCheckContactInfoStatusFailed(Exception exception);
}
