/*
 * Dashboard card for one express-pack task, built on PacklistViewHolder. A tap reports the task to
 * the callback with type EXPRESSPACK. populateData shows the vendor name, the address or a
 * not-available label, and the notes with their icon.
 */
package com.intuit.qbes.mobilescanner.task.expresspack;

import android.text.TextUtils;
import android.view.View;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.task.pack.PacklistViewHolder;
import com.intuit.qbes.mobilescanner.task.pack.TasklistAdapter;

public class ExpressPacklistViewHolder extends PacklistViewHolder {

    public ExpressPacklistViewHolder(View view, TasklistAdapter.Callback explistcallback) {
        super(view, explistcallback);
        mCallback = explistcallback;
        InstrumentationCallbacks.setOnClickListenerCalled(view,this);
    }
    @Override
    public void onClick(View v) {
        // mTask is whatever the parent class last bound, so a tap reports that task.
        mCallback.onClickOfTaskCard(TASKTYPE.EXPRESSPACK, mTask);
    }

    @Override
    protected void populateData() {
        mCustomerName.setText(mTask.getVendorName());
        // An empty address shows the not-available label in place of the address line.
        if (TextUtils.isEmpty(mTask.getAddress())) {
            mCustomerAddressNotAvailable.setVisibility(View.VISIBLE);
            mCustomerAddress.setVisibility(View.GONE);
        } else {
            mCustomerAddress.setText(mTask.getAddress());
            mCustomerAddressNotAvailable.setVisibility(View.GONE);
            mCustomerAddress.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(mTask.getNotes())) {
            mNotesIcon.setVisibility(View.GONE);
            // Empty notes clear the text, so a recycled card does not keep the previous task's
            // notes.
            mNotesText.setText("");
        } else {
            mNotesIcon.setVisibility(View.VISIBLE);
            mNotesText.setText(mTask.getNotes());
        }
        mCustomerName.setVisibility(View.VISIBLE);
        // This repeats the address visibility chosen above, based on the same emptiness test.
        mCustomerAddress.setVisibility(TextUtils.isEmpty(mTask.getAddress()) ? View.GONE : View.VISIBLE);
        mSOlistRecyclerView.setVisibility(View.VISIBLE);
        mNotesText.setVisibility(View.VISIBLE);
        setTypeFace();
    }
}
