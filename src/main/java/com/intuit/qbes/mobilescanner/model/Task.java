/*
 * Holds one warehouse task with its lines and containers. It turns the server's JSON into Task
 * objects and back through a Gson set up with NetworkHeaders.DATEFORMAT. The same object also
 * moves between Android components as a Parcelable, where, unlike in JSON, the transient
 * sales-order counts travel along. updateDevice applies a parsed list to the local database:
 * completed tasks are deleted, the rest are written in batch, and the sync time is saved only
 * after every task has been handled.
 */
package com.intuit.qbes.mobilescanner.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A warehouse task (pick, receive, cycle count, pack or express pack; one row of PickListInfo)
 * with its lines and, for pack tasks, its containers. The server sends and takes it as JSON, dates
 * in NetworkHeaders.DATEFORMAT.
 */
public class Task implements Parcelable {

    private long id;
    private String name;
    private long taskType;
    private long assigneeId;
    private long createdById;
    private Status status;
    private long siteId;
    private String siteName;
    private String notes;
    private String showNotes;
    private long syncToken;
    private String vendorName;
    private String deliveryDate;
    private String showBin;
    private String userNotes;
    private String address;
    private long totalitems;
    private Date modifiedTimestamp;
    private List<LineItem> lineitems = new ArrayList<>();
    private List<Container> containers = new ArrayList<>();
    /**
     * Transient, so Gson neither reads nor writes it. A Task parsed from JSON keeps the empty list
     * from this initializer, because Gson builds it with the no-arg constructor. Parcels do carry
     * it.
     */
    private transient ArrayList<TaskAndItemCountForSalesOrder> itemCountForSalesOrder = new ArrayList<>();

    public Task() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a change to one must be mirrored
     * in the other, or every later read is shifted.
     */
    protected Task(Parcel in) {
        id = in.readLong();
        name = in.readString();
        taskType = in.readLong();
        assigneeId = in.readLong();
        createdById = in.readLong();
        int code = in.readInt();
        // -1 stands for a null status; a code that Status does not know also becomes null.
        status = code < 0 ? null : Status.fromInt(code);
        siteId = in.readLong();
        siteName = in.readString();
        notes = in.readString();
        showNotes = in.readString();
        syncToken = in.readLong();
        vendorName = in.readString();
        deliveryDate = in.readString();
        showBin = in.readString();
        userNotes = in.readString();
        address = in.readString();
        totalitems = in.readLong();
        long modified = in.readLong();
        // The date travels as milliseconds with -1 for null, so any negative reading gives a null
        // timestamp.
        modifiedTimestamp = modified < 0 ? null : new Date(modified);
        // A list written from null reads back as null here, not as an empty list.
        lineitems = in.createTypedArrayList(LineItem.CREATOR);
        containers = in.createTypedArrayList(Container.CREATOR);
        itemCountForSalesOrder = in.createTypedArrayList(TaskAndItemCountForSalesOrder.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(taskType);
        dest.writeLong(assigneeId);
        dest.writeLong(createdById);
        dest.writeInt(status == null ? -1 : status.getCode());
        dest.writeLong(siteId);
        dest.writeString(siteName);
        dest.writeString(notes);
        dest.writeString(showNotes);
        dest.writeLong(syncToken);
        dest.writeString(vendorName);
        dest.writeString(deliveryDate);
        dest.writeString(showBin);
        dest.writeString(userNotes);
        dest.writeString(address);
        dest.writeLong(totalitems);
        dest.writeLong(modifiedTimestamp == null ? -1 : modifiedTimestamp.getTime());
        dest.writeTypedList(lineitems);
        dest.writeTypedList(containers);
        dest.writeTypedList(itemCountForSalesOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * Builds a new Gson on each call. The three JSON methods here and TaskPage's parser all use
     * it, so dates are read and written in one format.
     */
    static Gson gson() {
        return new GsonBuilder().setDateFormat(NetworkHeaders.DATEFORMAT).create();
    }

    /**
     * Returns null when the text is not a JSON list of tasks.
     */
    public static List<Task> tasksFromJSON(String json) {
        try {
            Task[] tasks = gson().fromJson(json, Task[].class);
            // Gson returns null for empty input instead of throwing, and that null is passed on.
            // The array is copied into an ArrayList so callers can add or remove tasks;
            // Arrays.asList alone is fixed-size.
            return tasks == null ? null : new ArrayList<>(Arrays.asList(tasks));
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * Returns null when the text is not a JSON task.
     */
    public static Task taskFromJSON(String json) {
        try {
            return gson().fromJson(json, Task.class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static String JSONStringFromtask(Task task) {
        // Transient fields are left out, so the sales-order counts never reach the server; a null
        // task gives the JSON text null.
        return gson().toJson(task);
    }

    /**
     * Stores the tasks the server sent for the company: a completed task leaves the device, any
     * other is written with its lines, and syncTime is kept for the next request of syncType.
     * Returns true when the tasks were stored.
     */
    public static boolean updateDevice(String realmId, List<Task> tasks, Context context, String syncTime, SyncType syncType) {
        // A null list writes nothing and returns false. An empty list also writes no task, but it
        // still saves syncTime and returns true.
        if (tasks == null) {
            return false;
        }
        // One handler serves the whole batch; each task is either deleted or stored, never both.
        DatabaseHandler db = new DatabaseHandler(context);
        for (Task task : tasks) {
            if (task.getStatus() == Status.Complete) {
                db.batchDeleteTask(task);
            } else {
                // Any status other than Complete is stored, including a null status.
                db.addTaskInBatch(task, true, realmId, null, null);
            }
        }
        // The sync time is written after all tasks, and only when both the time and the type are
        // given; otherwise the stored time stays as it was.
        if (syncTime != null && syncType != null) {
            db.updateSyncTime(realmId, syncType, syncTime);
        }
        return true;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTaskType() {
        return taskType;
    }

    public void setTaskType(long taskType) {
        this.taskType = taskType;
    }

    public long getAssigneeId() {
        return assigneeId;
    }

    public void setAssigneeId(long assigneeId) {
        this.assigneeId = assigneeId;
    }

    public long getCreatedById() {
        return createdById;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getShowNotes() {
        return showNotes;
    }

    public void setShowNotes(String showNotes) {
        this.showNotes = showNotes;
    }

    public long getSyncToken() {
        return syncToken;
    }

    public void setSyncToken(long syncToken) {
        this.syncToken = syncToken;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getShowBin() {
        return showBin;
    }

    public void setShowBin(String showBin) {
        this.showBin = showBin;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public void setUserNotes(String userNotes) {
        this.userNotes = userNotes;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTotalitems() {
        return totalitems;
    }

    public void setTotalitems(long totalitems) {
        this.totalitems = totalitems;
    }

    public Date getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    public List<LineItem> getLineitems() {
        return lineitems;
    }

    public void setLineitems(List<LineItem> lineitems) {
        this.lineitems = lineitems;
    }

    public List<Container> getContainers() {
        return containers;
    }

    public void setContainers(List<Container> containers) {
        this.containers = containers;
    }

    public ArrayList<TaskAndItemCountForSalesOrder> getItemCountForSalesOrder() {
        return itemCountForSalesOrder;
    }
}
