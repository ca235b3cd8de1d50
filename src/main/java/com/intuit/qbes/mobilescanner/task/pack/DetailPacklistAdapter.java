/*
 * Feeds a RecyclerView of pack line items. Each row inflates dashboard_detailpack and gets a
 * DetailPacklistViewHolder that shares one callback, and binding hands that holder the item at its
 * position.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.LineItem;

import java.util.List;

public class DetailPacklistAdapter extends RecyclerView.Adapter<DetailPacklistViewHolder> {

  private List<LineItem> mLineItems;
  private DetailPacklistViewHolder.Callback mCallback;


  public DetailPacklistAdapter(List<LineItem> LineItems, DetailPacklistViewHolder.Callback callback) {

    // The caller's list is kept, not copied, so later changes to it appear once the adapter is
    // notified.
    mLineItems = LineItems;
    mCallback = callback;

  }

  @Override
  public DetailPacklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_detailpack, parent, false);
    return new DetailPacklistViewHolder(v, mCallback);
  }

  @Override
  public void onBindViewHolder(DetailPacklistViewHolder holder, int position) {

    holder.bindLineitem(mLineItems.get(position));
  }

  @Override
  public int getItemCount() {

    return mLineItems.size();
  }
}
