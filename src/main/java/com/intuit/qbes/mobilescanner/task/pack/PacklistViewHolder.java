/*
 * Holds one pack-task card: ButterKnife binds its views in the constructor, and bindTask later
 * fills them from a Task. Each bind sets a fresh PackSOlistAdapter on a nested vertical list,
 * built from the task's sales-order item counts and this holder, then shows the customer name and
 * either the shipping address or its "not available" text. Tapping the card passes the bound task,
 * tagged as a pack task, to the callback supplied by the adapter. The typefaces are loaded once
 * per holder, and the light one is applied to the name, the address and their labels.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.coreui.utils.DividerItemDecoration;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

public class PacklistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.pack_customername)
    protected TextView mCustomerName;

    @BindView(R.id.shipping_address)
    protected TextView mCustomerAddress;

    @BindView(R.id.shipping_address_not_available)
    protected TextView mCustomerAddressNotAvailable;

    @BindView(R.id.pack_customername_label)
    protected TextView mCustomerNameLabel;

    @BindView(R.id.address_label)
    protected TextView mCustomerAddressLabel;

    @BindView(R.id.packtasks_recyclerview)
    protected RecyclerView mSOlistRecyclerView;

    @BindView(R.id.notes_icon)
    protected ImageView mNotesIcon;

    @BindView(R.id.po_note_text)
    protected TextView mNotesText;

    protected Task mTask;

    protected TasklistAdapter.Callback mCallback;

    private Typeface mLightFont;
    private Typeface mBoldFont;

    public PacklistViewHolder(View packTaskView, TasklistAdapter.Callback callback) {
        super(packTaskView);
        mCallback = callback;
        // Binding must happen before anything below, since the nested list setup and the font
        // loading all read mCustomerName's context.
        ButterKnife.bind(this, packTaskView);
        if (mSOlistRecyclerView != null) {
            mSOlistRecyclerView.setLayoutManager(new LinearLayoutManager(mCustomerName.getContext()));
            // Tells RecyclerView that adapter content changes do not change the nested list's own
            // size, so it can skip re-measuring it.
            mSOlistRecyclerView.setHasFixedSize(true);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(mCustomerName.getContext(), DividerItemDecoration.VERTICAL_LIST);
            mSOlistRecyclerView.addItemDecoration(itemDecoration);
        }
        mLightFont = FontManager.getLightFont(mCustomerName.getContext());
        mBoldFont = FontManager.getBoldFont(mCustomerName.getContext());
        // Makes this holder the click listener for the whole card view through the instrumentation
        // helper, so any tap on the card reaches onClick.
        InstrumentationCallbacks.setOnClickListenerCalled(packTaskView,this);
    }

    /**
     * Holders are recycled across positions, so each call replaces the task, the nested adapter
     * and all shown text.
     */
    public void bindTask(Task pickTask) {
        // Must be set before populateData and any later onClick read it.
        mTask = pickTask;
        mSOlistRecyclerView.setAdapter(new PackSOlistAdapter(pickTask.getItemCountForSalesOrder(), this));
        populateData();
    }

    @Override
    public void onClick(View view) {
        // Reports the task last bound to this holder, tagged as a pack task.
        mCallback.onClickOfTaskCard(TASKTYPE.PACK, mTask);
    }

    protected void populateData() {
        mCustomerName.setText(mTask.getVendorName());
        //Show shipping address as not available if it's empty
        if (TextUtils.isEmpty(mTask.getAddress())) {
            // A null or empty address shows the "not available" text and hides the address field;
            // otherwise the reverse.
            mCustomerAddressNotAvailable.setVisibility(View.VISIBLE);
            mCustomerAddress.setVisibility(View.GONE);
        } else {
            mCustomerAddress.setText(mTask.getAddress());
            mCustomerAddressNotAvailable.setVisibility(View.GONE);
            mCustomerAddress.setVisibility(View.VISIBLE);
        }
        mCustomerName.setVisibility(View.VISIBLE);
        // Repeats the same empty test, so the address field ends GONE for a null or empty address
        // and VISIBLE otherwise.
        mCustomerAddress.setVisibility(TextUtils.isEmpty(mTask.getAddress()) ? View.GONE : View.VISIBLE);
        mSOlistRecyclerView.setVisibility(View.VISIBLE);

        setTypeFace();

    }

    /**
     * Only the light typeface is applied here, to both the value fields and their labels.
     */
    protected void setTypeFace() {
        mCustomerName.setTypeface(mLightFont);
        mCustomerAddress.setTypeface(mLightFont);
        mCustomerAddressLabel.setTypeface(mLightFont);
        mCustomerNameLabel.setTypeface(mLightFont);
    }

}
