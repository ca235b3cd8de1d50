/*
 * Feeds a list of LineItem objects into a RecyclerView, one row per item. Each row is inflated
 * from the express-pack item layout and wrapped in a DetailExpressPacklistItemsViewHolder that
 * gets the adapter's single Callback. The constructor keeps a reference to the list, and every
 * bind and count reads it.
 */
package com.intuit.qbes.mobilescanner.task.expresspack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.LineItem;

import java.util.List;

public class DetailExpressPacklistItemsAdapter extends RecyclerView.Adapter<DetailExpressPacklistItemsViewHolder> {
    private List<LineItem> mLineItems;
    private DetailExpressPacklistItemsViewHolder.Callback mCallback;


    @Override
    public DetailExpressPacklistItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fragment_list_expresspack_items, parent, false);
        // Every holder gets the same Callback instance, so the host screen hears from all rows
        // through one object.
        return new DetailExpressPacklistItemsViewHolder(view,mCallback);
    }

    public DetailExpressPacklistItemsAdapter(List<LineItem> items,DetailExpressPacklistItemsViewHolder.Callback callback) {
        mLineItems = items;
        mCallback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull DetailExpressPacklistItemsViewHolder holder, int position) {
        // The position indexes straight into the list, so the list must not change size without
        // the adapter being notified.
        LineItem lineItem = mLineItems.get(position);
        holder.bindLineitem(lineItem);
    }

    @Override
    public int getItemCount() {
        return mLineItems.size();
    }
}
