/*
 * Requires a received line item to have a bin when the callbacks demand it. validate sets isValid,
 * showError reports a failure, and canContinue always refuses to proceed past an error.
 */
package com.intuit.qbes.mobilescanner.Validators;

import android.text.TextUtils;
import android.view.View;

import com.intuit.qbes.mobilescanner.model.LineItem;

public class ReceiveBinValidator implements Rules {

    private LineItem lineItem;
    private boolean isValid = true;
    private TaskRulesCallbacks callbacks = null;

    @Override
    public boolean validate(LineItem lineItem, TaskRulesCallbacks callbacks, View rootView) {
        this.callbacks = callbacks;
        this.lineItem = lineItem;
        boolean isBinValidationNeeded = callbacks.shouldMandateBinValidation();
        // When validation is not mandated, isValid keeps its last value, which is true on a new
        // instance.
        if (isBinValidationNeeded) {
            isValid = isBinAssignedForLineItem();
        }
        return isValid;
    }

    @Override
    public void showError() {
        if (!isValid) {
            callbacks.handleBinValidationFailure();
        }
    }

    @Override
    public boolean canContinue() { return false; }

    /**
     * Needs a non-empty bin location and a bin id other than -1.
     */
    private boolean isBinAssignedForLineItem(){
        return !TextUtils.isEmpty(lineItem.getBinLocation())
                && (lineItem.getBinExtId() != -1);
    }
}
