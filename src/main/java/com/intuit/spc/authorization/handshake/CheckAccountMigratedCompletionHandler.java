/*
 * Callback for whether an account was migrated, with any error.
 */
package com.intuit.spc.authorization.handshake;

public interface CheckAccountMigratedCompletionHandler {
    void checkAccountMigratedCompleted(boolean migrated, Exception errorOrNull);
}
