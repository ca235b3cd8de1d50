/*
 * Binds the order-name and item-count text views of PackSOlistViewHolder by id and clears them on
 * unbind.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class PackSOlistViewHolder_ViewBinding implements Unbinder {

    private PackSOlistViewHolder target;

    @UiThread
    public PackSOlistViewHolder_ViewBinding(PackSOlistViewHolder target, View
            source) {
        this.target = target;
        // Both views are required, so a missing id or wrong view type throws during binding.
        target.mSOName = Utils.findRequiredViewAsType(source, R.id.pack_so_name, "field 'mSOName'", TextView.class);
        target.mItemCount = Utils.findRequiredViewAsType(source, R.id.pack_so_itemcount, "field 'mItemCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds target already null and throws instead of clearing twice.
        PackSOlistViewHolder target = this.target;
        if (target != null) {
            this.target = null;
            target.mSOName = null;
            target.mItemCount = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
