/*
 * Holds one line of a task, moves between screens as a Parcelable, and comes from and goes to the
 * server as JSON through Gson. Gson uses the field names, except that mItemStatus appears as
 * "status", and it skips the transient fields, which only the Parcel keeps. equals lets a probe
 * built from a scanned barcode find its line in a list. The two quantity helpers subtract what
 * containers already hold from the picked and to-pick amounts.
 */
package com.intuit.qbes.mobilescanner.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A line of a task (one row of LineItemInfo): the item, its quantities to pick and picked, and in
 * pack tasks the quantity already in containers (worked out locally, never sent).
 */
public class LineItem implements Parcelable {

    private long id;
    private long taskId;
    private long itemId;
    private String itemName;
    private String itemDesc;
    private long lineitemPos;
    private String docNum;
    private long txnId;
    private String notes;
    /**
     * Maps the JSON key "status" onto this field; Gson matches the enum by its constant name, not
     * by its code.
     */
    @SerializedName("status")
    private Status mItemStatus;
    private String uom;
    private double qtyToPick;
    private double qtyPicked;
    private String barcode;
    private String binLocation;
    private long binExtId;
    private boolean showSerialNo;
    private boolean showLotNo;
    private double expressPackedQty;
    private String preferredBin;
    /**
     * These fields are transient, so they are left out of JSON in both directions, but they are
     * still written to and read from the Parcel, so their values survive passing a line between
     * screens.
     */
    private transient String barcodeEntered;
    private transient double qtyInContainers;
    private transient boolean shouldBePacked;

    public LineItem() {
    }

    /**
     * A probe that equals any line with the given barcode (see equals).
     */
    public LineItem(long id, String barcode) {
        // Pass -1 as the id to make the barcode decide equality; every other field stays at its
        // default.
        this.id = id;
        this.barcode = barcode;
    }

    /**
     * Reads in the exact order writeToParcel writes, including the three transient fields at the
     * end; the two methods must change together.
     */
    protected LineItem(Parcel in) {
        id = in.readLong();
        taskId = in.readLong();
        itemId = in.readLong();
        itemName = in.readString();
        itemDesc = in.readString();
        lineitemPos = in.readLong();
        docNum = in.readString();
        txnId = in.readLong();
        notes = in.readString();
        int status = in.readInt();
        // -1 marks a null status written by writeToParcel; any other code that Status does not
        // know also reads back as null through fromInt.
        mItemStatus = status < 0 ? null : Status.fromInt(status);
        uom = in.readString();
        qtyToPick = in.readDouble();
        qtyPicked = in.readDouble();
        barcode = in.readString();
        binLocation = in.readString();
        binExtId = in.readLong();
        // Booleans travel as ints, 1 for true and 0 for false; any nonzero int reads back as true.
        showSerialNo = in.readInt() != 0;
        showLotNo = in.readInt() != 0;
        expressPackedQty = in.readDouble();
        preferredBin = in.readString();
        barcodeEntered = in.readString();
        qtyInContainers = in.readDouble();
        shouldBePacked = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(taskId);
        dest.writeLong(itemId);
        dest.writeString(itemName);
        dest.writeString(itemDesc);
        dest.writeLong(lineitemPos);
        dest.writeString(docNum);
        dest.writeLong(txnId);
        dest.writeString(notes);
        dest.writeInt(mItemStatus == null ? -1 : mItemStatus.getCode());
        dest.writeString(uom);
        dest.writeDouble(qtyToPick);
        dest.writeDouble(qtyPicked);
        dest.writeString(barcode);
        dest.writeString(binLocation);
        dest.writeLong(binExtId);
        dest.writeInt(showSerialNo ? 1 : 0);
        dest.writeInt(showLotNo ? 1 : 0);
        dest.writeDouble(expressPackedQty);
        dest.writeString(preferredBin);
        dest.writeString(barcodeEntered);
        dest.writeDouble(qtyInContainers);
        dest.writeInt(shouldBePacked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }

        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };

    /**
     * Lines are the same line when their ids match. A probe with id -1 matches by barcode instead,
     * as a scan finds its line.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LineItem)) {
            return false;
        }
        LineItem other = (LineItem) o;
        // If either side has id -1, the ids are ignored and only barcodes count: a probe (-1,
        // "A12") equals a line with id 7 and barcode "A12". A null or empty barcode on this side
        // never matches.
        if (id == -1 || other.id == -1) {
            return !TextUtils.isEmpty(barcode) && barcode.equals(other.barcode);
        }
        // Otherwise the ids alone decide: two lines with id 7 are equal even if every other field
        // differs.
        return id == other.id;
    }

    /**
     * A constant hash keeps all equal objects in the same bucket. A hash of the id or the barcode
     * could not do this, because a probe equals lines by barcode while lines equal each other by
     * id. As a result, every line shares one bucket in hash-based collections.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Picked quantity not yet in a container.
     */
    public double getActualQuantitySelected() {
        // Example: 5 picked with 3 already in containers gives 2 left. Nothing clamps the result,
        // so it goes negative when the containers hold more than was picked.
        return qtyPicked - qtyInContainers;
    }

    /**
     * Quantity to pick not yet in a container.
     */
    public double getActualQuantityToBeSelected() {
        // Example: 10 to pick with 3 in containers gives 7.
        return qtyToPick - qtyInContainers;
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

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public long getLineitemPos() {
        return lineitemPos;
    }

    public void setLineitemPos(long lineitemPos) {
        this.lineitemPos = lineitemPos;
    }

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public long getTxnId() {
        return txnId;
    }

    public void setTxnId(long txnId) {
        this.txnId = txnId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Status getmItemStatus() {
        return mItemStatus;
    }

    public void setmItemStatus(Status mItemStatus) {
        this.mItemStatus = mItemStatus;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getQtyToPick() {
        return qtyToPick;
    }

    public void setQtyToPick(double qtyToPick) {
        this.qtyToPick = qtyToPick;
    }

    public double getQtyPicked() {
        return qtyPicked;
    }

    public void setQtyPicked(double qtyPicked) {
        this.qtyPicked = qtyPicked;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setBarcodeEntered(String barcodeEntered) {
        this.barcodeEntered = barcodeEntered;
    }

    public String getBinLocation() {
        return binLocation;
    }

    public void setBinLocation(String binLocation) {
        this.binLocation = binLocation;
    }

    public long getBinExtId() {
        return binExtId;
    }

    public void setBinExtId(long binExtId) {
        this.binExtId = binExtId;
    }

    public boolean isShowSerialNo() {
        return showSerialNo;
    }

    public void setShowSerialNo(boolean showSerialNo) {
        this.showSerialNo = showSerialNo;
    }

    public boolean isShowLotNo() {
        return showLotNo;
    }

    public void setShowLotNo(boolean showLotNo) {
        this.showLotNo = showLotNo;
    }

    public double getExpressPackedQty() {
        return expressPackedQty;
    }

    public void setExpressPackedQty(double expressPackedQty) {
        this.expressPackedQty = expressPackedQty;
    }

    public String getPreferredBin() {
        return preferredBin;
    }

    public void setPreferredBin(String preferredBin) {
        this.preferredBin = preferredBin;
    }

    public double getQtyInContainers() {
        return qtyInContainers;
    }

    /**
     * Set locally; because the field is transient, a line rebuilt from JSON starts at 0 here.
     */
    public void setQtyInContainers(double qtyInContainers) {
        this.qtyInContainers = qtyInContainers;
    }

    public boolean isShouldBePacked() {
        return shouldBePacked;
    }

    public void setShouldBePacked(boolean shouldBePacked) {
        this.shouldBePacked = shouldBePacked;
    }
}
