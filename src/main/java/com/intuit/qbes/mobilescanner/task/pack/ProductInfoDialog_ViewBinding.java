/*
 * Connects a ProductInfoDialog's view fields to views found under a given root, and later clears
 * them. The constructor looks up each id in source with Butterknife's required-view helpers and
 * stores the result in the matching dialog field. unbind drops its own reference first and then
 * nulls every field the constructor set, so it is meant to run once, after construction.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class ProductInfoDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields are filled. It is null once unbind has run, which is how a repeated unbind
   * is detected.
   */
  private ProductInfoDialog target;

  @UiThread
  public ProductInfoDialog_ViewBinding(ProductInfoDialog target, View source) {
    this.target = target;

    // Each quoted string names the field for the helper's error message. mIncrement and mDecrement
    // below are fetched as plain View, with no type check.
    target.mQtyPacked = Utils.findRequiredViewAsType(source, R.id.qty_packed_value, "field 'mQtyPacked'", EditText.class);
    target.mIncrement = Utils.findRequiredView(source, R.id.increase, "field 'mIncrement'");
    target.mDecrement = Utils.findRequiredView(source, R.id.decrease, "field 'mDecrement'");
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.item_Name, "field 'mItemName'", TextView.class);
    target.mUOM = Utils.findRequiredViewAsType(source, R.id.uom, "field 'mUOM'", TextView.class);
    target.mQtyToPack = Utils.findRequiredViewAsType(source, R.id.to_be_packed, "field 'mQtyToPack'", TextView.class);
    target.mQtyPackedError = Utils.findRequiredViewAsType(source, R.id.qty_packed_error, "field 'mQtyPackedError'", Button.class);
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.packProductInfoCancelButton, "field 'buttonCancel'", Button.class);
    target.buttonAddtoPack = Utils.findRequiredViewAsType(source, R.id.packProductInfoAddButton, "field 'buttonAddtoPack'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductInfoDialog target = this.target;
    // A second call finds the reference already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so even this call marks the binding as spent.
    this.target = null;

    target.mQtyPacked = null;
    target.mIncrement = null;
    target.mDecrement = null;
    target.mItemName = null;
    target.mUOM = null;
    target.mQtyToPack = null;
    target.mQtyPackedError = null;
    target.buttonCancel = null;
    target.buttonAddtoPack = null;
  }
}
