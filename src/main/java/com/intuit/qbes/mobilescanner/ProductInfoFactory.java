/*
 * Creates the product-info fragment for a task from a ProductInfoActivityBuilder. It copies the
 * builder's line item, UPC list, task type, site id, PO notes and show-bin flag into an argument
 * bundle under the keys declared here, then picks the fragment class by task type. Cycle count and
 * express pack get their own subclasses; every other type gets the base ProductInfoFragment.
 */
package com.intuit.qbes.mobilescanner;

import android.os.Bundle;

import com.intuit.qbes.mobilescanner.Builder.ProductInfoActivityBuilder;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.task.cyclecount.CyclecountProductInfoFragment;
import com.intuit.qbes.mobilescanner.task.expresspack.ExpressPacklistProductInfoFragment;

import java.util.ArrayList;

public class ProductInfoFactory {
	public static final String TASK_TYPE = "com.intuit.qbes.mobilescanner.taskType";
	public static final String UPC_LIST = "com.intuit.qbes.mobilescanner.upcList";
	public static final String EXTRA_LINEITEM = "com.intuit.qbes.mobilescanner.lineitem";
    public static final String SITE_ID =  "com.intuit.qbes.mobilescanner.siteid";
    public static final String PO_NOTE_ENTERED = "com.intuit.qbes.mobilescanner.poNote";
    public static final String SHOW_BIN = "com.intuit.qbes.mobilescanner.showBin";

	public static ProductInfoFragment newInstance(ProductInfoActivityBuilder builder){
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_LINEITEM, builder.getLineItem());
		// The cast only succeeds when the builder's list is an ArrayList or null; any other List
		// implementation throws ClassCastException here.
		bundle.putStringArrayList(UPC_LIST, (ArrayList<String>) builder.getUpcList());
		// The task type is stored as its int code rather than the enum, and a null task type would
		// throw here.
		bundle.putInt(TASK_TYPE, builder.getTasktype().getCode());
		bundle.putLong(SITE_ID, builder.getSiteId());
		bundle.putParcelable(PO_NOTE_ENTERED, builder.getPoNotes());
        bundle.putBoolean(SHOW_BIN, builder.getShowBin());
		ProductInfoFragment productInfoFragment;
		if (builder.getTasktype() == TASKTYPE.CYCLECOUNT) {
			productInfoFragment = new CyclecountProductInfoFragment();
		} else if(builder.getTasktype() == TASKTYPE.EXPRESSPACK) {
			productInfoFragment = new ExpressPacklistProductInfoFragment();
		} else {
			productInfoFragment = new ProductInfoFragment();
		}
		// Arguments are attached before the fragment is returned so they are in place when it is
		// later created or restored.
		productInfoFragment.setArguments(bundle);
		return productInfoFragment;
	}


}
