/*
 * Backs a RecyclerView with a replaceable list, inflating one list_item_lineitem row per item with
 * the given font on both lines. Subclasses fill a row's two TextViews in bind and handle taps in
 * onRowClicked. setItems swaps the whole list and redraws every row. Each tap reads the holder's
 * current position, so it reports the item shown there now.
 */
package com.intuit.qbes.mobilescanner;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of two lines (list_item_lineitem) for the task screens' lists: a name and a detail line,
 * a tap handing on the row's item.
 */
abstract class TwoLineRowAdapter<T> extends RecyclerView.Adapter<TwoLineRowAdapter.Holder> {

    private final Typeface font;
    /**
     * Starts empty, so the list shows no rows before the first setItems.
     */
    private List<T> items = new ArrayList<>();

    TwoLineRowAdapter(Typeface font) {
        this.font = font;
    }

    void setItems(List<T> items) {
        // The given list is kept as it is; later changes to it show only after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    abstract void bind(T item, TextView name, TextView detail);

    abstract void onRowClicked(T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_lineitem, parent, false));
        holder.name.setTypeface(font);
        holder.detail.setTypeface(font);
        // One listener per holder, set at creation rather than on every bind.
        InstrumentationCallbacks.setOnClickListenerCalled(holder.itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION while the row is being removed or the data has changed before the
                // next layout; such a tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                onRowClicked(items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(items.get(position), holder.name, holder.detail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;

        Holder(View itemView) {
            super(itemView);
            // Both ids must exist in list_item_lineitem, as bind and the font calls use these
            // views unchecked.
            name = itemView.findViewById(R.id.lineitem_name);
            detail = itemView.findViewById(R.id.lineitem_detail);
        }
    }
}
