/*
 * Connects a PacklistViewHolder's view fields to the views inside an inflated card, and later
 * disconnects them. The constructor looks up each id in the source view and assigns it, cast to
 * the expected type, to the matching field; ButterKnife's findRequiredViewAsType throws when an id
 * is missing, using the given field description in its message. unbind sets the same fields back
 * to null and can succeed once per binding.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class PacklistViewHolder_ViewBinding implements Unbinder {
  private PacklistViewHolder target;

  @UiThread
  public PacklistViewHolder_ViewBinding(PacklistViewHolder target, View source) {
    this.target = target;

    target.mCustomerName = Utils.findRequiredViewAsType(source, R.id.pack_customername, "field 'mCustomerName'", TextView.class);
    target.mCustomerAddress = Utils.findRequiredViewAsType(source, R.id.shipping_address, "field 'mCustomerAddress'", TextView.class);
    target.mCustomerAddressNotAvailable = Utils.findRequiredViewAsType(source, R.id.shipping_address_not_available, "field 'mCustomerAddressNotAvailable'", TextView.class);
    target.mCustomerNameLabel = Utils.findRequiredViewAsType(source, R.id.pack_customername_label, "field 'mCustomerNameLabel'", TextView.class);
    target.mCustomerAddressLabel = Utils.findRequiredViewAsType(source, R.id.address_label, "field 'mCustomerAddressLabel'", TextView.class);
    target.mSOlistRecyclerView = Utils.findRequiredViewAsType(source, R.id.packtasks_recyclerview, "field 'mSOlistRecyclerView'", RecyclerView.class);
    target.mNotesIcon = Utils.findRequiredViewAsType(source, R.id.notes_icon, "field 'mNotesIcon'", ImageView.class);
    target.mNotesText = Utils.findRequiredViewAsType(source, R.id.po_note_text, "field 'mNotesText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target locally so the field can be cleared before the holder's views are
    // released.
    PacklistViewHolder target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any repeat call is caught by the check above.
    this.target = null;

    // Dropping these references means the holder no longer keeps the card's views reachable
    // through these fields.
    target.mCustomerName = null;
    target.mCustomerAddress = null;
    target.mCustomerAddressNotAvailable = null;
    target.mCustomerNameLabel = null;
    target.mCustomerAddressLabel = null;
    target.mSOlistRecyclerView = null;
    target.mNotesIcon = null;
    target.mNotesText = null;
  }
}
