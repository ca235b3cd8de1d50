/*
 * Holds the fields of a task that a partial update sends: status, sync token, user notes and line
 * items, plus the task id. Gson serializes only the fields whose @Expose has serialize = true, so
 * the id is left out of the JSON. The Parcel path carries id, status, sync token and notes but not
 * the line items.
 */
package com.intuit.qbes.mobilescanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TaskForPartialUpdate implements Parcelable
{
  
  /**
   * Not written to JSON; this takes effect only when Gson is built with
   * excludeFieldsWithoutExposeAnnotation.
   */
  @Expose(serialize = false)
  private long id;

  @Expose(serialize = true)
  private Status status;

  @Expose(serialize = true)
  private long syncToken;

  @Expose(serialize = true)
  private String userNotes;

  @Expose(serialize = true)
  private List<LineItem> lineitems = null;


  
  public TaskForPartialUpdate(){
    // -1 stands for no id set; the list starts empty rather than null.
    this.id = -1;
    lineitems = new ArrayList<LineItem>();
  }
  
  /**
   * Reads fields in the order writeToParcel writes them; lineitems is not read, so an unparcelled
   * copy has null lineitems rather than an empty list.
   */
  public TaskForPartialUpdate(Parcel source)
  {
    this.id = source.readLong();
    // an empty name is written for a missing status
    String statusName = source.readString();
    // An empty or null name becomes a null status; any other name must match a Status constant
    // exactly, or valueOf throws IllegalArgumentException.
    this.status = (statusName == null || statusName.isEmpty()) ? null : Status.valueOf(statusName);
    this.syncToken = source.readLong();
    this.userNotes = source.readString();
  }

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public Status getStatus()
  {
    return status;
  }

  public void setStatus(Status status)
  {
    this.status = status;
  }

  public long getSyncToken()
  {
    return syncToken;
  }

  public void setSyncToken(long syncToken)
  {
    this.syncToken = syncToken;
  }

  public String getUserNotes()
  {
    return userNotes;
  }

  public void setUserNotes(String userNotes)
  {
    this.userNotes = userNotes;
  }

  public List<LineItem> getLineitems()
  {
    return lineitems;
  }

  public void setLineitems(List<LineItem> lineitems)
  {
    this.lineitems = lineitems;
  }

  @Override
   public void writeToParcel(Parcel dest, int flags)
   {
     // If a write throws, the stack trace is printed and the fields after that point are not
     // written.
     try
     {
       dest.writeLong(getId());
       // Writes "" for a null status, which the Parcel constructor turns back into null.
       dest.writeString(status == null ? "" : status.name());
       dest.writeLong(getSyncToken());
       dest.writeString(getUserNotes());
     }
     catch (Exception eX)
     {
       eX.printStackTrace();
     }
   }  
  
  public int describeContents()
  {
    return 0;
  }

  public static final Parcelable.Creator<TaskForPartialUpdate> CREATOR = new Parcelable.Creator<TaskForPartialUpdate>()
  {
    @Override
    public TaskForPartialUpdate createFromParcel(Parcel source)
    {
      return new TaskForPartialUpdate(source);
    }

    @Override
    public TaskForPartialUpdate[] newArray(int size)
    {
      return new TaskForPartialUpdate[size];
    }
  };

}
