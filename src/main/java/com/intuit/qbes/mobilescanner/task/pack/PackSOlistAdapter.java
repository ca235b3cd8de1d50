/*
 * Supplies the rows of a RecyclerView with one sales order per row, showing its number and item
 * count. Each row's holder gets the same PacklistViewHolder, which handles every row click.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.TaskAndItemCountForSalesOrder;

import java.util.ArrayList;

public class PackSOlistAdapter extends RecyclerView.Adapter<PackSOlistViewHolder> {
    /**
     * The caller's list is kept as given, so changes to it appear on the next bind.
     */
    ArrayList<TaskAndItemCountForSalesOrder> mTaskDetails;
    PacklistViewHolder mainViewHolder;

    public PackSOlistAdapter(ArrayList<TaskAndItemCountForSalesOrder> taskDetails, PacklistViewHolder mainViewHolder) {
        mTaskDetails = taskDetails;
        this.mainViewHolder = mainViewHolder;
    }


    @NonNull
    @Override
    public PackSOlistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_pack_solist, parent, false);
        return new PackSOlistViewHolder(itemView,mainViewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull PackSOlistViewHolder holder, int position) {
        // The row position indexes straight into the list of orders.
        holder.bindData(mTaskDetails.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mTaskDetails != null ? mTaskDetails.size() : 0;
    }
}
