/*
 * Butter Knife binding for DetailExpressPacklistItemsViewHolder. The constructor finds each of the
 * six annotated views in the row by ID and assigns it to the holder's field, and unbind clears
 * them again. The holder's fields are protected and in the same package, which is what lets this
 * class write them directly.
 */
package com.intuit.qbes.mobilescanner.task.expresspack;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class DetailExpressPacklistItemsViewHolder_ViewBinding implements Unbinder {
    private DetailExpressPacklistItemsViewHolder target;

    @UiThread
    public DetailExpressPacklistItemsViewHolder_ViewBinding(DetailExpressPacklistItemsViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is missing from the row or the view has another
        // type, and the message names the field.
        target.mSelectItem = Utils.findRequiredViewAsType(source, R.id.item_select, "field 'mSelectItem'", CheckBox.class);
        target.mQtyExpressPacked = Utils.findRequiredViewAsType(source, R.id.expressPackedQty, "field 'mQtyExpressPacked'", EditText.class);
        target.mItemName = Utils.findRequiredViewAsType(source, R.id.pack_itemName, "field 'mItemName'", TextView.class);
        target.mQtyOrdered = Utils.findRequiredViewAsType(source, R.id.pickeditemQty, "field 'mQtyOrdered'", TextView.class);
        target.mExpressPackUoM = Utils.findRequiredViewAsType(source, R.id.expresspackUoM, "field 'mExpressPackUoM'", TextView.class);
        target.mQtyPackedError = Utils.findRequiredViewAsType(source, R.id.qty_Expresspacked_error, "field 'mQtyPackedError'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DetailExpressPacklistItemsViewHolder target = this.target;
        // Clearing target first means unbind works once. A second call throws instead of touching
        // the holder again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSelectItem = null;
        target.mQtyExpressPacked = null;
        target.mItemName = null;
        target.mQtyOrdered = null;
        target.mExpressPackUoM = null;
        target.mQtyPackedError = null;
    }
}
