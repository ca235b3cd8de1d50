/*
 * Carries a quantity recorded against one line item of a task, with a document number, and can
 * pass between Android components as a Parcelable. The Expose annotations mark only quantity for
 * serialization. A Gson instance that honours Expose therefore writes just that field, while all
 * fields can still be read back. The parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.intuit.qbes.mobilescanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ContainerItem implements Parcelable {

    @Expose(serialize = false)
    private long id;

    @Expose(serialize = false)
    private long lineItemId;

    @Expose(serialize = false)
    private long taskId;

    @Expose(serialize = false)
    private String itemName;

    @Expose(serialize = false)
    private String uom;

    @Expose(serialize = true)
    private double quantity;

    @Expose(serialize = false)
    private String docNum;

    /**
     * Reads in the exact order writeToParcel writes: id, lineItemId, itemName, uom, taskId,
     * quantity, docNum. Reordering either side corrupts every field read after the change.
     */
    public ContainerItem(Parcel in){
        id = in.readLong();
        lineItemId = in.readLong();
        itemName = in.readString();
        uom = in.readString();
        taskId = in.readLong();
        quantity = in.readDouble();
        docNum = in.readString();
    }

    /**
     * Leaves itemName and uom null; only their setters fill them.
     */
    public ContainerItem(long id, long lineItemId, long taskId, double quantity, String docNum){
        this.id = id;
        this.lineItemId = lineItemId;
        this.taskId = taskId;
        this.quantity = quantity;
        this.docNum = docNum;
    }

    public ContainerItem(long lineItemId, long taskId, double quantity, String docNum){
        // Uses -1, this class's value for an id that was not supplied.
        this.id = -1;
        this.lineItemId = lineItemId;
        this.taskId = taskId;
        this.quantity = quantity;
        this.docNum = docNum;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getLineItemId() {
        return lineItemId;
    }

    public void setLineItemId(long lineItemId) {
        this.lineItemId = lineItemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getUOM() {
        return uom;
    }

    public void setUOM(String uom) {
        this.uom = uom;
    }

    public  double getQuantity() {
        return quantity;
    }

    public void setQuantity( double quantity) {
        this.quantity = quantity;
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        dest.writeLong(this.getLineItemId());
        dest.writeString(this.getItemName());
        dest.writeString(this.getUOM());
        dest.writeLong(this.getTaskId());
        dest.writeDouble(this.getQuantity());
        dest.writeString(this.getDocNum());
    }
    /**
     * Required by Parcelable so the framework can rebuild single items and arrays of them from a
     * parcel.
     */
    public static final Parcelable.Creator<ContainerItem> CREATOR = new Parcelable.Creator<ContainerItem>() {
        public ContainerItem createFromParcel(Parcel in) {
            return new ContainerItem(in);
        }
        public ContainerItem[] newArray(int size) {
            return new ContainerItem[size];
        }
    };
}
