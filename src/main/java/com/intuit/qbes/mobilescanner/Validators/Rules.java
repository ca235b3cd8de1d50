/*
 * Contract for a line item check: validate first, then showError and canContinue read its outcome.
 */
package com.intuit.qbes.mobilescanner.Validators;

import android.view.View;

import com.intuit.qbes.mobilescanner.model.LineItem;

public interface Rules {
    boolean validate(LineItem lineItem, TaskRulesCallbacks callbacks, View rootView);
    void showError();
    boolean canContinue();
}
