/*
 * Shows one pack line item as a list row: its name, an optional description in braces, an optional
 * unit of measure, packed and expected quantities, and a status label with an icon. bindLineitem
 * stores the item and fills every view. setStatus then reads the two quantities back from the text
 * views, so it only works after populateData has written them. A tap anywhere on the row goes to
 * the Callback given at construction, together with the item bound last.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.ContainerLineItem;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

public class DetailPacklistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.ImageLabelPicked)
    protected TextView mPackStatus;
    @BindView(R.id.packed_quantity)
    protected TextView mQuantityPacked;
    @BindView(R.id.pack_expected_quantity)
    protected TextView mQuantityExpected;
    @BindView(R.id.pack_itemname)
    protected TextView mItemName;
    @BindView(R.id.pack_itemdesc)
    protected TextView mItemDescription;
    @BindView(R.id.pack_itemdesc_openbrace)
    protected TextView mItemDescriptionOpenBrace;
    @BindView(R.id.pack_itemdesc_closebrace)
    protected TextView mItemDescriptionCloseBrace;
    @BindView(R.id.pack_item_uom)
    protected TextView mUOM;
    @BindView(R.id.packImage)
    protected ImageView mPackImage;
    private LineItem mLineitem;
    private Callback mCallback;

    private TASKTYPE mTaskType;

    /**
     * ButterKnife.bind must run before anything reads the annotated view fields. The click
     * listener is set on the whole row view, so any tap on the row reaches onClick.
     */
    public DetailPacklistViewHolder(View itemView, Callback callback) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        InstrumentationCallbacks.setOnClickListenerCalled(itemView, this);
        mTaskType = TASKTYPE.PACK;
        mCallback = callback;
    }

    /**
     * Rebinding a recycled holder shows description and UOM when the new item has them and hides
     * them otherwise.
     */
    public void bindLineitem(LineItem lineItem){
        mLineitem = lineItem;
        populateData();
    }

    @Override
    public void onClick(View view) {
        // Reports the item from the most recent bind, so a recycled row reports the item it is
        // currently showing.
        mCallback.onClickOfLineItem(mLineitem);
    }

    private void populateData(){
        mItemName.setText(mLineitem.getItemName());
        // The braces around the description are shown and hidden together with it. A row with no
        // description therefore shows no empty "()".
        if(!TextUtils.isEmpty(mLineitem.getItemDesc())) {
            mItemDescription.setText(mLineitem.getItemDesc());
            mItemDescription.setVisibility(View.VISIBLE);
            mItemDescriptionOpenBrace.setVisibility(View.VISIBLE);
            mItemDescriptionCloseBrace.setVisibility(View.VISIBLE);
        } else {
            mItemDescription.setVisibility(View.GONE);
            mItemDescriptionOpenBrace.setVisibility(View.GONE);
            mItemDescriptionCloseBrace.setVisibility(View.GONE);
        }

        // Container items also count what is already packed in this container
        if(mLineitem instanceof ContainerLineItem) {
            ContainerLineItem containerLineItem = (ContainerLineItem) mLineitem;
            // For a container line, both numbers include what is already in this container. For
            // example, 2 in the container and 3 selected shows 5 packed; 2 in the container and 4
            // still to select shows 6 expected.
            String toBePacked = Utilities.formatQuantity(Utilities.add(containerLineItem.getQuantityInThisContainer(),mLineitem.getActualQuantitySelected()));
            mQuantityPacked.setText(toBePacked);

            String totalQuantity = Utilities.formatQuantity(Utilities.add(containerLineItem.getQuantityInThisContainer(),mLineitem.getActualQuantityToBeSelected()));
            mQuantityExpected.setText(totalQuantity);
        } else {
            mQuantityPacked.setText(Utilities.formatQuantity(mLineitem.getActualQuantitySelected()));
            mQuantityExpected.setText(Utilities.formatQuantity(mLineitem.getActualQuantityToBeSelected()));
        }

        if(!TextUtils.isEmpty(mLineitem.getUom())){
            mUOM.setText(mLineitem.getUom());
            mUOM.setVisibility(View.VISIBLE);
        } else {
            mUOM.setVisibility(View.GONE);
        }

        this.setStatus();

    }

    private void setStatus() {
        String status;
        // The values are parsed from the displayed text, so formatQuantity output must stay
        // parseable by Double.parseDouble, or this throws NumberFormatException during binding.
        double pickedQuantity = Double.parseDouble(mQuantityPacked.getText().toString());
        double packedQuantity = Double.parseDouble(mQuantityExpected.getText().toString());

        // Equality is tested first, so 0 of 0 counts as added. Any other positive count is
        // partial, including 7 against 6 expected. Zero or below is not added.
        if ((Double.compare(pickedQuantity, packedQuantity)) == 0) {
            status = mItemName.getContext().getString(R.string.status_added);
                mPackImage.setImageResource(R.mipmap.ic_picked_shape);
        } else if ((Double.compare(pickedQuantity, 0)) > 0) {
            status = mItemName.getContext().getString(R.string.status_partially_added);
                mPackImage.setImageResource(R.mipmap.ic_partial_pick_shape);
        } else {
            status = mItemName.getContext().getString(R.string.status_not_added);
                mPackImage.setImageResource(R.mipmap.ic_not_picked_shape);
        }

        mPackStatus.setText(status);
    }

    public interface Callback{
        void onClickOfLineItem(LineItem lineItem);
    }
}
