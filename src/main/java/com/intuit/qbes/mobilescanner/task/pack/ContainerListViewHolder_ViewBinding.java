/*
 * Injects the seven views a ContainerListViewHolder uses, looking each one up in the row view by
 * id and casting it to its field's type; unbind sets all seven back to null. A lookup fails with
 * the quoted field name when its id is absent from the layout or the view has another type. A
 * layout change that drops one of these ids therefore breaks at bind time rather than later.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class ContainerListViewHolder_ViewBinding implements Unbinder {
  private ContainerListViewHolder target;

  @UiThread
  public ContainerListViewHolder_ViewBinding(ContainerListViewHolder target, View source) {
    this.target = target;

    target.mContainerItemsRecyclerView = Utils.findRequiredViewAsType(source, R.id.containeritems_recyclerview, "field 'mContainerItemsRecyclerView'", RecyclerView.class);
    target.mMoreItemsLabel = Utils.findRequiredViewAsType(source, R.id.moreitems_label, "field 'mMoreItemsLabel'", TextView.class);
    target.mMoreItemsCount = Utils.findRequiredViewAsType(source, R.id.moreitems_count, "field 'mMoreItemsCount'", TextView.class);
    target.mMoreLessItemsSymbol = Utils.findRequiredViewAsType(source, R.id.moreitems_plus_symbol, "field 'mMoreLessItemsSymbol'", TextView.class);
    target.mContainerName = Utils.findRequiredViewAsType(source, R.id.container_name, "field 'mContainerName'", TextView.class);
    target.mEditContainer = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'mEditContainer'", ImageView.class);
    target.mMoreItems = Utils.findRequiredViewAsType(source, R.id.moreitems, "field 'mMoreItems'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContainerListViewHolder target = this.target;
    // Clearing target before the fields makes any later unbind throw, so the bindings can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerItemsRecyclerView = null;
    target.mMoreItemsLabel = null;
    target.mMoreItemsCount = null;
    target.mMoreLessItemsSymbol = null;
    target.mContainerName = null;
    target.mEditContainer = null;
    target.mMoreItems = null;
  }
}
