/*
 * ButterKnife binding for ContainerItemListViewHolder: it assigns the name, quantity and unit text
 * views from the row view by id, and unbind sets them to null. A missing view or one of the wrong
 * type makes the constructor throw, naming the field.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class ContainerItemListViewHolder_ViewBinding implements Unbinder {
  private ContainerItemListViewHolder target;

  @UiThread
  public ContainerItemListViewHolder_ViewBinding(ContainerItemListViewHolder target, View source) {
    this.target = target;

    target.mItemName = Utils.findRequiredViewAsType(source, R.id.container_item_name, "field 'mItemName'", TextView.class);
    target.mQuantity = Utils.findRequiredViewAsType(source, R.id.container_item_quantity, "field 'mQuantity'", TextView.class);
    target.mUOM = Utils.findRequiredViewAsType(source, R.id.container_item_uom, "field 'mUOM'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContainerItemListViewHolder target = this.target;
    // The target is cleared on the first call, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemName = null;
    target.mQuantity = null;
    target.mUOM = null;
  }
}
