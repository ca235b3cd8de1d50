package com.intuit.qbes.mobilescanner.Validators;

/**
 * All the interface methods that needs to be implemented to launch specific dialog
 */

public interface TaskRulesCallbacks {
    void handleQuantityExceeded();
    void handlePartiallyPicked();
    void handleBinValidationFailure();
    /**
     * ReceiveBinValidator asks this on each validate to decide whether the bin check applies.
     */
    boolean shouldMandateBinValidation();
}
