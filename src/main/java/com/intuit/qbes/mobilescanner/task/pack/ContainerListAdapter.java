/*
 * RecyclerView adapter that shows one row per container using the dashboard_container layout. Each
 * view holder receives the ContainerListFragment.Callback, so its edit and delete actions reach
 * the host activity.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.Container;

import java.util.List;

public class ContainerListAdapter extends RecyclerView.Adapter<ContainerListViewHolder> {
  private List<Container> mContainers;
  /**
   * Stored by the constructor; no method in this adapter reads it.
   */
  private String salesOrderNumber;
  private ContainerListFragment.Callback mCallback;

  /**
   * Initialize Container list adapter.
   */
  public ContainerListAdapter(List<Container> containers, String salesOrderNumber, ContainerListFragment.Callback callback) {
    this.mContainers = containers;
    this.salesOrderNumber = salesOrderNumber;
    this.mCallback = callback;
  }
  @Override
  public ContainerListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.dashboard_container, parent, false);
    // Every holder shares the same callback instance passed to the constructor.
    return new ContainerListViewHolder(v, mCallback);

  }
  @Override
  public void onBindViewHolder(ContainerListViewHolder holder, int position) {
    // The holder fills the row from the container at this position.
    holder.bindData(mContainers.get(position));
  }
  @Override
  public int getItemCount() {
    // A null list shows no rows.
    return mContainers != null ? mContainers.size() : 0;
  }
}
