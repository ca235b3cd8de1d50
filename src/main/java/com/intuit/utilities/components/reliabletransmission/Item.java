/*
 * Wraps one queued payload as a Room row in ItemStore, keyed by a random UUID and stamped with its
 * creation time in milliseconds. The constructors that take a payload, and setObject, record
 * objectSize as the UTF-8 byte length of toString's output. ItemQueue reads that size to reject
 * items over 512000 bytes and to split batches at 250000 bytes.
 */
package com.intuit.utilities.components.reliabletransmission;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.util.UUID;

/**
 * The root element that will be represented in the Sqlite db.  Serializes the
 * POJO that the user inserts
 */
@Entity(tableName = "ItemStore")
public class Item {

    @NonNull
    @PrimaryKey
    private String uniqueId;

    @ColumnInfo(name = "timeStamp")
    @Expose
    private long timestamp;

    @ColumnInfo(name = "object")
    @Expose
    private Object object;

    @ColumnInfo(name = "objectSize")
    private int objectSize;

    /**
     * Used by Room; object stays null and objectSize stays 0 until the setters fill them.
     */
    public Item(){
        uniqueId = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
    }

    @Ignore
    public Item(Object object) throws IOException {
        this.object = object;
        this.uniqueId = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
        // Byte length, not character count: "héllo" has 5 characters but gives 6 bytes.
        objectSize = this.toString(this.object).getBytes("UTF-8").length;
    }

    @Ignore
    public Item(String object) throws IOException {
        this.object = object;
        this.uniqueId = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
        objectSize = this.toString(this.object).getBytes("UTF-8").length;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setObject(Object object) {
        this.object  = object;
        try {
            // If encoding fails, the trace is printed and objectSize keeps its earlier value.
            this.objectSize = this.toString(this.object).getBytes("UTF-8").length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object getObject() {
        return object;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    protected void setUniqueId(@NonNull String uniqueId) {
        this.uniqueId = uniqueId;
    }

    protected int getObjectSize() {
        return objectSize;
    }

    protected void setObjectSize(int objectSize) {
        this.objectSize = objectSize;
    }


    /**
     * Identity is the uniqueId alone, so two Items with equal payloads but different ids are
     * unequal, matching hashCode.
     */
    @Override
    public boolean equals(Object t2){
        if (!(t2 instanceof Item)) {
            return false;
        }
        return (((Item)t2).getUniqueId().equals(this.getUniqueId()));
    }

    @Override
    public int hashCode(){
        return this.getUniqueId().hashCode();
    }

    public String toString(Object object) throws IOException {
        String objectString;
        // Strings are used as they are, so "abc" measures 3 bytes; passing them through Gson would
        // add quotes and give 5.
        if (object instanceof String){
            objectString = (String) object;
        } else {
            // The object should be a POJO
            Gson gson = new Gson();
            objectString = gson.toJson(object);
        }
        return objectString;
    }
}
