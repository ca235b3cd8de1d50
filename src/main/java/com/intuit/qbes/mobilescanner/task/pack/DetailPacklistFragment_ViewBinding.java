/*
 * Connects the fragment's view fields to the inflated layout and clears them again. The
 * constructor looks up each id in the given view, and every field except the divider uses an
 * optional lookup that stores null when the id is absent, which matches the @Nullable fields.
 * unbind sets all the fields back to null and can run only once.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class DetailPacklistFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; unbind uses it to tell that the bindings are
   * already gone.
   */
  private DetailPacklistFragment target;

  @UiThread
  public DetailPacklistFragment_ViewBinding(DetailPacklistFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findOptionalViewAsType(source, R.id.detail_packlist_recylcerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mShippingAddress = Utils.findOptionalViewAsType(source, R.id.detailpacklist_address, "field 'mShippingAddress'", TextView.class);
    target.mShippingAddressNotAvailable = Utils.findOptionalViewAsType(source, R.id.detailpacklist_address_not_available, "field 'mShippingAddressNotAvailable'", TextView.class);
    target.mShippingAddressLabel = Utils.findOptionalViewAsType(source, R.id.detailpacklist_address_label, "field 'mShippingAddressLabel'", TextView.class);
    // Uses a plain findViewById with no type check, so the field is simply null when the layout
    // lacks this id.
    target.mShippingAddressDivider = source.findViewById(R.id.horizontaldivider1);
    target.mSalesOrder = Utils.findOptionalViewAsType(source, R.id.detailpacklist_salesorder, "field 'mSalesOrder'", TextView.class);
    target.mSalesOrderLabel = Utils.findOptionalViewAsType(source, R.id.detailpacklist_salesorder_label, "field 'mSalesOrderLabel'", TextView.class);

    //Express Pack
    target.mExpressPackRecyclerView = Utils.findOptionalViewAsType(source, R.id.list_expresspack_items_rv, "field 'mExpressPackRecyclerView'", RecyclerView.class);
    target.mExpressPackItemNameLabel = Utils.findOptionalViewAsType(source, R.id.expresspack_itemName_label, "field 'mExpressPackItemNameLabel'", TextView.class);
    target.mExpressPackQuantityLabel = Utils.findOptionalViewAsType(source, R.id.expresspack_quantity_label, "field 'mExpressPackQuantityLabel'", TextView.class);
  }

  /**
   * A second call throws IllegalStateException, because the first call already set target to null.
   */
  @Override
  @CallSuper
  public void unbind() {
    DetailPacklistFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRecyclerView = null;
    target.mShippingAddress = null;
    target.mShippingAddressLabel = null;
    target.mShippingAddressNotAvailable = null;
    target.mShippingAddressDivider = null;
    target.mSalesOrder = null;
    target.mSalesOrderLabel = null;


    //Express Pack
    target.mExpressPackRecyclerView = null;
    target.mExpressPackItemNameLabel = null;
    target.mExpressPackQuantityLabel = null;
  }
}
