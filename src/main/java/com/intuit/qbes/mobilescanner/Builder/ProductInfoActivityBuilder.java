/*
 * Carries the arguments for a product info screen: a line item, a UPC list, a scanned flag, a task
 * type, a site id, notes and a show-bin flag. Callers set these through chained setters that each
 * return the same instance, and build() hands back that instance. Because it implements
 * Parcelable, it can travel through a Parcel. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them: line item, scanned, UPC list, task type, site id,
 * notes, show bin.
 */
package com.intuit.qbes.mobilescanner.Builder;

import android.os.Parcel;
import android.os.Parcelable;

import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.Notes;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

import java.util.List;

public class ProductInfoActivityBuilder implements Parcelable{
    public static String PRODUCTINFOACTIVITYBUILDER = "com.intuit.qbes.mobilescanner.Builder.ProductInfoActivityBuilder";
    LineItem lineItem;
    List<String> upcList;
    boolean bScanned = false;
    TASKTYPE tasktype;
    long siteId;
    Notes poNotes;
    boolean showBin;
    /**
     * Parcel calls this to rebuild instances through the Parcel constructor, and to size typed
     * arrays through newArray.
     */
    public static final Creator<ProductInfoActivityBuilder> CREATOR = new Creator<ProductInfoActivityBuilder>() {
        @Override
        public ProductInfoActivityBuilder createFromParcel(Parcel in) {
            return new ProductInfoActivityBuilder(in);
        }

        @Override
        public ProductInfoActivityBuilder[] newArray(int size) {
            return new ProductInfoActivityBuilder[size];
        }
    };

    public ProductInfoActivityBuilder() {

    }

    /**
     * Booleans come back as strings and are parsed with Boolean.valueOf, so "true" gives true and
     * any other string, including null, gives false.
     */
    public ProductInfoActivityBuilder(Parcel in) {
        lineItem = in.readParcelable(LineItem.class.getClassLoader());
        bScanned = Boolean.valueOf(in.readString());
        upcList = in.createStringArrayList();
        // an empty name stands for a task type that was never set
        String taskTypeName = in.readString();
        // A null task type is written as "" and read back here as null. A non-empty name that
        // matches no TASKTYPE constant makes valueOf throw IllegalArgumentException.
        tasktype = (taskTypeName == null || taskTypeName.isEmpty()) ? null : TASKTYPE.valueOf(taskTypeName);
        siteId = in.readLong();
        poNotes = in.readParcelable(Notes.class.getClassLoader());
        showBin = Boolean.valueOf(in.readString());
    }

    public TASKTYPE getTasktype() {
        return tasktype;
    }

    public LineItem getLineItem() {
        return lineItem;
    }

    public boolean isScanned() {
        return bScanned;
    }

    public List<String> getUpcList() {
        return upcList;
    }

    public long getSiteId() {
        return siteId;
    }

    public Notes getPoNotes() {
        return poNotes;
    }

    public boolean getShowBin() {
        return showBin;
    }

    public ProductInfoActivityBuilder lineItem(LineItem lineItem) {
        this.lineItem = lineItem;
        return this;
    }

    public ProductInfoActivityBuilder isScanned(boolean isScan) {
        this.bScanned = isScan;
        return this;
    }

    public ProductInfoActivityBuilder showBin(boolean showBin) {
        this.showBin = showBin;
        return this;
    }

    public ProductInfoActivityBuilder upcList(List<String> upcList) {
        this.upcList = upcList;
        return this;
    }

    public ProductInfoActivityBuilder taskType(TASKTYPE tasktype) {
        this.tasktype = tasktype;
        return this;
    }

    public ProductInfoActivityBuilder siteId(long siteId) {
        this.siteId = siteId;
        return this;
    }

    public ProductInfoActivityBuilder poNotes(Notes poNotes) {
        this.poNotes = poNotes;
        return this;
    }

    /**
     * Returns this same object rather than a copy, so setter calls made after build() still change
     * the built value.
     */
    public ProductInfoActivityBuilder build() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor, because a Parcel is read
        // back positionally and any mismatch shifts every later field.
        dest.writeParcelable(getLineItem(), 0);
        dest.writeString(String.valueOf(this.isScanned()));
        dest.writeStringList(getUpcList());
        // An empty string stands in for a null task type, because enum name() cannot be called on
        // null.
        dest.writeString(this.tasktype == null ? "" : this.tasktype.name());
        dest.writeLong(this.siteId);
        dest.writeParcelable(this.poNotes,0);
        dest.writeString(String.valueOf(this.getShowBin()));
    }
}
