/*
 * Holds one package of a pack task and the per-line quantities packed in it, and carries it
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so the two must change together. Units travel as integer codes
 * and the items as a typed list of ContainerItem. A Container is either built empty by the no-arg
 * constructor and filled by setters, or rebuilt from a Parcel through CREATOR.
 */
package com.intuit.qbes.mobilescanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A package of a pack task (one row of Containers) with the quantities of lines put in it.
 * Dimensions are in uomDimension (inches unless set), weight in uomWeight (pounds).
 */
public class Container implements Parcelable {

    /**
     * Starts at -1 and keeps that value until setId is called.
     */
    private long id = -1;
    private long taskId;
    private String name;
    private long seqNo;
    private double weight;
    private double length;
    private double width;
    private double height;
    private String notes;
    /**
     * These defaults apply only to a container made with the no-arg constructor; a parcelled one
     * takes its units from the codes read back.
     */
    private UomDimension uomDimension = UomDimension.IN;
    private UomWeight uomWeight = UomWeight.LBS;
    /**
     * Starts empty, but setItems can put null here, and a null list written by writeTypedList
     * reads back as null.
     */
    private List<ContainerItem> items = new ArrayList<>();

    public Container() {
    }

    /**
     * Must read in writeToParcel's order: a field added, removed or moved in one method without
     * the other shifts every later read.
     */
    protected Container(Parcel in) {
        id = in.readLong();
        taskId = in.readLong();
        name = in.readString();
        seqNo = in.readLong();
        weight = in.readDouble();
        length = in.readDouble();
        width = in.readDouble();
        height = in.readDouble();
        notes = in.readString();
        uomDimension = UomDimension.fromInt(in.readInt());
        uomWeight = UomWeight.fromInt(in.readInt());
        items = in.createTypedArrayList(ContainerItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(taskId);
        dest.writeString(name);
        dest.writeLong(seqNo);
        dest.writeDouble(weight);
        dest.writeDouble(length);
        dest.writeDouble(width);
        dest.writeDouble(height);
        dest.writeString(notes);
        // A null unit is written as code 0 so that the int slot is always filled and the reads
        // that follow stay aligned.
        dest.writeInt(uomDimension == null ? 0 : uomDimension.toInt());
        dest.writeInt(uomWeight == null ? 0 : uomWeight.toInt());
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Container> CREATOR = new Parcelable.Creator<Container>() {
        public Container createFromParcel(Parcel in) {
            return new Container(in);
        }

        public Container[] newArray(int size) {
            return new Container[size];
        }
    };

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public UomDimension getUOMDimension() {
        return uomDimension;
    }

    public void setUOMDimension(UomDimension uomDimension) {
        this.uomDimension = uomDimension;
    }

    public UomWeight getUOMWeight() {
        return uomWeight;
    }

    public void setUOMWeight(UomWeight uomWeight) {
        this.uomWeight = uomWeight;
    }

    public List<ContainerItem> getItems() {
        return items;
    }

    public void setItems(List<ContainerItem> items) {
        this.items = items;
    }
}
