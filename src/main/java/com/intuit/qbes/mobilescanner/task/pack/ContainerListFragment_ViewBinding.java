/*
 * Binds a ContainerListFragment's recycler view and package label from its layout by view id, and
 * unbind clears both fields again. Each Utils lookup fails with the quoted field name if the view
 * is missing or not of the given type.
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

public class ContainerListFragment_ViewBinding implements Unbinder {
  private ContainerListFragment target;

  @UiThread
  public ContainerListFragment_ViewBinding(ContainerListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.containerlist_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mPackageLabel = Utils.findRequiredViewAsType(source, R.id.detailpacklist_package_label, "field 'mPackageLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContainerListFragment target = this.target;
    // A second unbind throws instead of doing nothing, because target was already set to null by
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mPackageLabel = null;
  }
}
