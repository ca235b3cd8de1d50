/*
 * Rejects a received quantity larger than the line item's quantity to pick, read from the
 * qty_picked_value field. validate stores the result in isQuantityExceeded, which showError and
 * canContinue then read, so it must be called first.
 */
package com.intuit.qbes.mobilescanner.Validators;

import android.view.View;
import android.widget.EditText;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.LineItem;

public class ReceiveQuantityValidator implements Rules {

    private EditText mQty_picked;
    private LineItem lineItem;
    private boolean isQuantityExceeded = false;
    private TaskRulesCallbacks callbacks = null;

    public ReceiveQuantityValidator() {
    }

    @Override
    public boolean validate(LineItem lineItem, TaskRulesCallbacks callbacks, View rootView) {
        this.callbacks = callbacks;
        this.lineItem = lineItem;
        this.mQty_picked = rootView.findViewById(R.id.qty_picked_value);
        isQuantityExceeded = isQuantityReceivedExceeded();
        return !isQuantityExceeded;
    }

    @Override
    public void showError() {
        if (isQuantityExceeded) {
            callbacks.handleQuantityExceeded();
        }
    }

    @Override
    public boolean canContinue() {
        return !isQuantityExceeded;
    }

    private boolean isQuantityReceivedExceeded() {
        // Equal quantities pass: 5 of 5 is valid, 5.5 of 5 is not. Empty or non-numeric text makes
        // parseDouble throw NumberFormatException.
        double quantity = Double.parseDouble(mQty_picked.getText().toString());
        return (quantity > lineItem.getQtyToPick());
    }
}
