/*
 * Holds one sales-order row, fills in its order number and item count, and passes clicks on the
 * whole row to the shared PacklistViewHolder.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.TaskAndItemCountForSalesOrder;

public class PackSOlistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.pack_so_name)
    protected TextView mSOName;
    @BindView(R.id.pack_so_itemcount)
    protected TextView mItemCount;
    private PacklistViewHolder mainViewHolder;

    public PackSOlistViewHolder(@NonNull View itemView, PacklistViewHolder mainViewHolder) {
        super(itemView);
        // Views are bound before anything else uses them.
        ButterKnife.bind(this, itemView);
        this.mainViewHolder = mainViewHolder;
        // The whole row view is the click target, so any tap on it reaches onClick.
        InstrumentationCallbacks.setOnClickListenerCalled(itemView,this);
    }

    public void bindData(TaskAndItemCountForSalesOrder taskAndItemCountForSalesOrder) {
        mSOName.setText(taskAndItemCountForSalesOrder.getSalesOrderNumber());
        // The count is a long and is turned into text, since it cannot be passed to setText as it
        // is.
        mItemCount.setText(Long.toString(taskAndItemCountForSalesOrder.getItemCount()));
    }

    @Override
    public void onClick(View view) {
        // Passes the clicked row view on unchanged, so the shared holder decides what a tap does.
        mainViewHolder.onClick(view);
    }
}
