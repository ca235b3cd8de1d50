/*
 * Finds each row view by its id in the given source view and assigns it to the matching field of a
 * DetailPacklistViewHolder. unbind reverses this by clearing those fields. The lookups must finish
 * before the holder's populateData reads the fields.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class DetailPacklistViewHolder_ViewBinding implements Unbinder {
  private DetailPacklistViewHolder target;

  @UiThread
  public DetailPacklistViewHolder_ViewBinding(DetailPacklistViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type. The quoted field name is what appears in that error message.
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.pack_itemname, "field 'mItemName'", TextView.class);
    target.mItemDescription = Utils.findRequiredViewAsType(source, R.id.pack_itemdesc, "field 'mItemDescription'", TextView.class);
    target.mItemDescriptionOpenBrace = Utils.findRequiredViewAsType(source, R.id.pack_itemdesc_openbrace, "field 'mItemDescriptionOpenBrace'", TextView.class);
    target.mItemDescriptionCloseBrace = Utils.findRequiredViewAsType(source, R.id.pack_itemdesc_closebrace, "field 'mItemDescriptionCloseBrace'", TextView.class);
    target.mQuantityPacked = Utils.findRequiredViewAsType(source, R.id.packed_quantity, "field 'mQuantityPacked'", TextView.class);
    target.mQuantityExpected = Utils.findRequiredViewAsType(source, R.id.pack_expected_quantity, "field 'mQuantityExpected'", TextView.class);
    target.mUOM = Utils.findRequiredViewAsType(source, R.id.pack_item_uom, "field 'mUOM'", TextView.class);
    target.mPackStatus = Utils.findRequiredViewAsType(source, R.id.ImageLabelPicked, "field 'mPackStatus'", TextView.class);
    target.mPackImage = Utils.findRequiredViewAsType(source, R.id.packImage, "field 'mPackImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailPacklistViewHolder target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemName = null;
    target.mItemDescription = null;
    target.mItemDescriptionOpenBrace = null;
    target.mItemDescriptionCloseBrace = null;
    target.mQuantityPacked = null;
    target.mQuantityExpected = null;
    target.mUOM = null;
    target.mPackStatus = null;
    target.mPackImage = null;
  }
}
