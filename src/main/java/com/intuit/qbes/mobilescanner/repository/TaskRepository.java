/*
 * Read and update facade over DatabaseHandler for tasks and their line items. Task types reach the
 * handler as the numeric code from getCode. The pack, express pack and cycle count list methods
 * each pick between an assignee-only query and a per-site query, based on the site name. The
 * priority argument of those list methods is accepted but never passed on.
 */
package com.intuit.qbes.mobilescanner.repository;

import androidx.collection.LongSparseArray;

import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.model.TaskForPartialUpdate;
import com.intuit.qbes.mobilescanner.networking.AppController;

import java.util.ArrayList;
import java.util.List;

public class TaskRepository {
    protected DatabaseHandler db;

    public TaskRepository() {
      this.db = new DatabaseHandler(AppController.getInstance().getApplicationContext());
    }

    public int getCountOfTasklist(TASKTYPE taskType, String siteName, long taskAssignee) {
      return db.getCountOfTasklist(taskType.getCode(), siteName, taskAssignee);
    }

      /**
       * The exact literal "All Sites" selects the assignee-only query. Any other name, compared
       * case-sensitively through compareTo, filters by that site. A null siteName throws
       * NullPointerException.
       */
      public List getPackTasks(String priority, long taskAssignee, String siteName) {
          if(siteName.compareTo("All Sites")==0) {
              return db.getPackTasks(taskAssignee);
          } else {
              return db.getPackTasks(taskAssignee,siteName);
          }
      }

    /**
     * Same site rule as getPackTasks, applied to the handler's express pack queries.
     */
    public List getExpressPackTasks(String priority, long taskAssignee, String siteName) {
        if(siteName.compareTo("All Sites")==0) {
            return db.getExpressPackTasks(taskAssignee);
        } else {
            return db.getExpressPackTasks(taskAssignee,siteName);
        }
    }

    public TaskForPartialUpdate getTaskWithUnPackedItemsForPartialUpdate(long taskId){
        return db.getTaskWithUnPackedItemsForPartialUpdate(taskId);
    }

    public boolean updateLineitem(LineItem lineItem){
        return db.updateLineItem(lineItem);
    }

    /**
     * Same contract as updateLineitem, but it goes through the handler's express pack update.
     */
    public boolean updateLineItemForExpressPack(LineItem lineItem){return db.updateLineItemExpressPack(lineItem);}

    public boolean updateLineitems(ArrayList lineItems){
        return db.updateLineItems(lineItems);
    }

    /**
     * The task type is sent as its code, matching getCountOfTasklist. The result maps long keys to
     * site name strings as built by the handler.
     */
    public LongSparseArray<String> getSitesForAssignee(long taskAssignee, TASKTYPE taskType) {
        return db.getSitesForAssignee(taskAssignee, taskType.getCode());
    }


    /**
     * The isPackTask flag is forwarded unchanged and lets the handler choose which line items
     * belong to the task.
     */
    public List<LineItem> allLineItems(long taskId,boolean  isPackTask) {
        return db.allLineItems(taskId,isPackTask);
    }

     /**
      * Follows the same "All Sites" rule as getPackTasks but returns a typed list of Task.
      */
     public List<Task> getCycleCountTasks(String priority, long taskAssignee, String siteName) {
        if (siteName.compareTo("All Sites") == 0) {
            return db.getCycleCountTasks(taskAssignee);
        } else {
            return db.getCycleCountTasks(taskAssignee, siteName);
        }
    }


}
