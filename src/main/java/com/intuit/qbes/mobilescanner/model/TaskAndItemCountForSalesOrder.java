/*
 * Carries a task id, an item count and a sales order number, and can be passed between Android
 * components as a Parcelable. writeToParcel writes the three fields and the Parcel constructor
 * reads them back in the same order; CREATOR is what Android calls to rebuild objects from a
 * Parcel.
 */
package com.intuit.qbes.mobilescanner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskAndItemCountForSalesOrder implements Parcelable
{

  /**
   * This will be unique identifier for a task
   */
  private long taskId;

  /**
   * This will provide item count for the sales order
   */
  private long itemCount;

  /**
   * This will provide the sales order number for the tasks
   */
  private String salesOrderNumber;
  
  public TaskAndItemCountForSalesOrder(long taskId, long itemCount, String salesOrderNumber)
  {
    super();
	this.salesOrderNumber = salesOrderNumber;
    this.taskId = taskId;
    this.itemCount = itemCount;
  
  }

  /**
   * Leaves taskId at its default of 0.
   */
  public TaskAndItemCountForSalesOrder(long itemCount, String salesOrderNumber)
  {
    super();
	this.salesOrderNumber = salesOrderNumber;
    this.itemCount = itemCount;
  }
  
  /**
   * Must read the fields in the order writeToParcel writes them (taskId, itemCount, then
   * salesOrderNumber); with the two longs read in the wrong order, the count and the id would
   * swap.
   */
  public TaskAndItemCountForSalesOrder(Parcel source)
  {
    taskId = source.readLong();
    itemCount = source.readLong();
    salesOrderNumber = source.readString();
  }

  public long getTaskId()
  {
    return taskId;
  }

  public void setTaskId(long taskId)
  {
    this.taskId = taskId;
  }

  public long getItemCount()
  {
    return itemCount;
  }

  public void setItemCount(long itemCount)
  {
    this.itemCount = itemCount;
  }
  
public String getSalesOrderNumber()
{
	return salesOrderNumber;
}

public void setSalesOrderNumber(String salesOrderNumber)
{
	this.salesOrderNumber = salesOrderNumber;
}

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeLong(getTaskId());
    dest.writeLong(getItemCount());
    dest.writeString(getSalesOrderNumber());
  }  
 
  /**
   * Returns 0 because the object holds no file descriptors.
   */
  public int describeContents()
  {
    return 0;
  }
 
  /**
   * Android looks up this static field by name to unparcel the class; newArray only allocates an
   * empty array of the given size.
   */
  public static final Parcelable.Creator<TaskAndItemCountForSalesOrder> CREATOR = new Parcelable.Creator<TaskAndItemCountForSalesOrder>()
  {
 
    @Override
    public TaskAndItemCountForSalesOrder createFromParcel(Parcel source)
    {
      return new TaskAndItemCountForSalesOrder(source);
    }
 
    @Override
    public TaskAndItemCountForSalesOrder[] newArray(int size)
    {
      return new TaskAndItemCountForSalesOrder[size];
    }
  };
}
