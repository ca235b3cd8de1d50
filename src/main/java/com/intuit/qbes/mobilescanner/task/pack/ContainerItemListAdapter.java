/*
 * RecyclerView adapter for the items of one container, each row drawn by
 * ContainerItemListViewHolder from the dashboard_containeritems layout. While collapsed it shows
 * at most two rows, and while expanded it shows the whole list.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.ContainerItem;

import java.util.ArrayList;

public class ContainerItemListAdapter extends RecyclerView.Adapter<ContainerItemListViewHolder> {

    /**
     * Rows shown while collapsed.
     */
    public static final int COLLAPSED_ITEMCOUNT = 2;
    private ArrayList<ContainerItem> mContainerItems;
    private boolean isExpanded = false;

    /**
     * Adapter for the items of a container.
     */
    public ContainerItemListAdapter(ArrayList<ContainerItem> containerItems) {
        this.mContainerItems = containerItems;
    }

    @Override
    public ContainerItemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_containeritems, parent, false);
        return new ContainerItemListViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ContainerItemListViewHolder holder, int position) {
        holder.bindData(mContainerItems.get(position));
    }
    @Override
    public int getItemCount() {
        if (isExpanded) {
            return mContainerItems != null ? mContainerItems.size() : 0;
        } else {
            // The collapsed count is min(2, size): five items show 2 rows, one item shows 1.
            return Math.min(COLLAPSED_ITEMCOUNT, mContainerItems.size());
        }
    }

    /**
     * Only the flag changes; the visible rows change after the caller tells the adapter its data
     * changed.
     */
    public void toggleIsExpanded() {
        isExpanded = !isExpanded;
    }
    public boolean isExpanded() {
        return isExpanded;
    }

}
