/*
 * Finds the eight views of one discrepancy list row inside a source view and stores each in the
 * matching field of a row holder. Unbinding clears them again. The constructor fills the fields
 * and unbind nulls both them and the stored target, so each binding can be cleared only once.
 */
package com.intuit.qbes.mobilescanner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DiscrepancyFragment$DiscrepancyLineItemHolder_ViewBinding implements Unbinder {
    /**
     * The holder whose fields are filled; kept so unbind can reach it, and null once the bindings
     * are cleared.
     */
    private DiscrepancyFragment.DiscrepancyLineItemHolder target;

    @UiThread
    public DiscrepancyFragment$DiscrepancyLineItemHolder_ViewBinding(DiscrepancyFragment.DiscrepancyLineItemHolder target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is not found under the source or the view
        // is not of the given class; the quoted field name only labels that error.
        target.mItemName = Utils.findRequiredViewAsType(source, R.id.discrepancy_itemName, "field 'mItemName'", TextView.class);
        target.mQtyToPick = Utils.findRequiredViewAsType(source, R.id.discrepancy_quantity, "field 'mQtyToPick'", TextView.class);
        target.mDiscrepancyImage = Utils.findRequiredViewAsType(source, R.id.discrepancy_Image, "field 'mDiscrepancyImage'", ImageView.class);
        target.mQuantityHeader = Utils.findRequiredViewAsType(source, R.id.discrepancy_quantitylabel, "field 'mQuantityHeader'", TextView.class);
        target.mStatusFirstLine = Utils.findRequiredViewAsType(source, R.id.discrepancy_firstline, "field 'mStatusFirstLine'", TextView.class);
        target.mStatusSecondLine = Utils.findRequiredViewAsType(source, R.id.discrepancy_secondline, "field 'mStatusSecondLine'", TextView.class);
        target.mBinHeader = Utils.findRequiredViewAsType(source, R.id.discrepancy_binlabel, "field 'mBinHeader'", TextView.class);
        target.mBin = Utils.findRequiredViewAsType(source, R.id.discrepancy_bin, "field 'mBin'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiscrepancyFragment.DiscrepancyLineItemHolder target = this.target;
        // A second unbind call fails here instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the holder's references to the row's views.
        target.mItemName = null;
        target.mQtyToPick = null;
        target.mDiscrepancyImage = null;
        target.mQuantityHeader = null;
        target.mStatusFirstLine = null;
        target.mStatusSecondLine = null;
        target.mBinHeader = null;
        target.mBin = null;
    }
}
