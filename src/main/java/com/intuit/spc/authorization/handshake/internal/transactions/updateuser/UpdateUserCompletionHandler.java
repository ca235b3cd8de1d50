/*
 * Callback run when an asynchronous user update ends, given its exception.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.updateuser;

public interface UpdateUserCompletionHandler {
    void updateUserAsyncCompleted(Exception exception);
}
