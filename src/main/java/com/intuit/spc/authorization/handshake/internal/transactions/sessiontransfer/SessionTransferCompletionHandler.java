/*
 * Callback run when a session transfer ends, given its exception or null.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.sessiontransfer;

public interface SessionTransferCompletionHandler {
    void sessionTransferCompleted(Exception errorOrNull);
}
