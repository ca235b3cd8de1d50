/*
 * Adapts the shared ProductInfoFragment to express pack. It inflates its own layout, binds only
 * the location view, takes the EXPRESSPACK rule set from RulesFactory, and maps the packed
 * quantity to an item status.
 */
package com.intuit.qbes.mobilescanner.task.expresspack;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intuit.qbes.mobilescanner.ProductInfoFragment;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Validators.RulesFactory;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

public class ExpressPacklistProductInfoFragment extends ProductInfoFragment {

    @Override
    protected void loadChildViewBasedOnTaskType() {
        // Only the location view is looked up here. mLocationHeader is not set in this class,
        // which is why manageLocationView checks both for null.
        mLocation = (TextView) view.findViewById(R.id.item_location);
    }

    @Override
    protected boolean inflateParentView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_product_info_expresspack, container, false);
        return true;
    }



    @Override
    protected void manageLocationView() {
        // The bin location is shown in the light font only when it is non-empty; otherwise the
        // location section is hidden.
        if (!TextUtils.isEmpty(mlineItem.getBinLocation())) {
            if (mLocation != null) {
                mLocation.setText(mlineItem.getBinLocation());
                mLocation.setTypeface(mLightFont);
            }
            if (mLocationHeader != null) {
                mLocationHeader.setTypeface(mLightFont);
            }
        } else {
            hideLocationView();
        }
    }

    @Override
    protected void setTaskRules() {
        rules = RulesFactory.getRules(TASKTYPE.EXPRESSPACK);
    }

    /**
     * Equal to the quantity to pack gives Picked. Above 0 and below it gives PartiallyPicked.
     * Anything else stays SentForExpressPack. With 4 to pack: 4 is Picked, 2.5 is PartiallyPicked,
     * and 0 or 5 stays SentForExpressPack.
     */
    @Override
    protected void determineItemStatus(Double mlineitemQtyExpressPacked, Double mlineItemQtyToPack) {
        Status mItemStatus = Status.SentForExpressPack;
        if (Double.compare(mlineitemQtyExpressPacked, mlineItemQtyToPack) == 0) {
            mItemStatus = Status.Picked;
        } else if ((Double.compare(mlineitemQtyExpressPacked, 0.0) > 0) && (Double.compare(mlineitemQtyExpressPacked, mlineItemQtyToPack) < 0)) {
            mItemStatus = Status.PartiallyPicked;
        }
        mlineItem.setmItemStatus(mItemStatus);
    }


}
