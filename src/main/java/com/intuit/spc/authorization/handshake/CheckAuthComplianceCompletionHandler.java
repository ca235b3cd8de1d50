/*
 * Callback reporting either a compliance verdict or the exception that prevented one.
 */
package com.intuit.spc.authorization.handshake;

public interface CheckAuthComplianceCompletionHandler {
    void checkAuthComplianceCompleted(boolean isCompliant);

    void checkAuthComplianceFailed(Exception exception);
}
