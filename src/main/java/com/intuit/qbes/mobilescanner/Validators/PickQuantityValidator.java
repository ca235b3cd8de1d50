/*
 * Checks the quantity typed into the qty_picked_value field against a line item's quantity to
 * pick. validate reads the field, records whether the amount is too large or a partial pick, and
 * returns true only when neither holds. showError and canContinue act on those stored flags, so
 * validate must run first.
 */
package com.intuit.qbes.mobilescanner.Validators;

import android.view.View;
import android.widget.EditText;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.LineItem;

public class PickQuantityValidator implements Rules {

    private EditText mQty_picked;
    private LineItem lineItem;
    private boolean isPartiallyPicked = false;
    private boolean isQuantityExceeded = false;
    private TaskRulesCallbacks callbacks = null;

    public PickQuantityValidator() {
    }

    @Override
    public boolean validate(LineItem lineItem, TaskRulesCallbacks callbacks, View rootView) {
        this.callbacks = callbacks;
        this.lineItem = lineItem;
        this.mQty_picked = rootView.findViewById(R.id.qty_picked_value);
        isQuantityExceeded = isQuantityPickedExceeded();
        isPartiallyPicked = isPartiallyPicked();
        return !isQuantityExceeded && !isPartiallyPicked;
    }

    @Override
    public void showError() {
        if (isQuantityExceeded) {
            callbacks.handleQuantityExceeded();
        } else if (isPartiallyPicked)
            callbacks.handlePartiallyPicked();
    }

    /**
     * Only a partial pick lets the user continue: 3 of 5 with empty notes returns true, while 6 of
     * 5 returns false.
     */
    @Override
    public boolean canContinue() {
        if (isQuantityExceeded){
            return false;
        } else if (isPartiallyPicked){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Partial means more than zero but fewer than requested, with notes exactly empty; zero
     * picked, null notes or any non-empty notes count as not partial. Non-numeric text makes
     * parseDouble throw.
     */
    private boolean isPartiallyPicked() {
        double quantity = Double.parseDouble(mQty_picked.getText().toString());

        if (quantity > 0) {
            boolean qtyPickedIsLessThanQtyRequestedToBePicked = quantity < lineItem.getQtyToPick();
            if (qtyPickedIsLessThanQtyRequestedToBePicked && lineItem.getNotes() != null
                    && lineItem.getNotes().compareTo("") == 0) {
                return true;
            }
        }

        return false;
    }

    private boolean isQuantityPickedExceeded() {
        double quantity = Double.parseDouble(mQty_picked.getText().toString());
        return (quantity > lineItem.getQtyToPick());
    }
}
