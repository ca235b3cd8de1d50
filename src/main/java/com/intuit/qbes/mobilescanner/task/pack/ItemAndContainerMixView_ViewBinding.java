/*
 * Binds the two button fields of ItemAndContainerMixView to their views by id, on top of the
 * bindings the parent binding sets up, and clears them again on unbind.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class ItemAndContainerMixView_ViewBinding extends DetailPacklistFragment_ViewBinding {

    private ItemAndContainerMixView target;

    @UiThread
    public ItemAndContainerMixView_ViewBinding(ItemAndContainerMixView target, View source) {
        super(target, source);
        this.target = target;

        // Both views are required, so a missing id or a view of another type throws here instead
        // of leaving a null field.
        target.mAddPackage = Utils.findRequiredViewAsType(source, R.id.add_to_package, "field 'mAddPackage'", Button.class);
        target.mDonePacking = Utils.findRequiredViewAsType(source, R.id.done_packing, "field 'mDonePacking'", Button.class);

    }

    @Override
    public void unbind() {
        // Clears this class's fields before the parent's, and a second unbind throws because
        // target is already null.
        ItemAndContainerMixView target = this.target;
        if (target != null) {
            this.target = null;

            target.mAddPackage = null;
            target.mDonePacking = null;
            super.unbind();
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
