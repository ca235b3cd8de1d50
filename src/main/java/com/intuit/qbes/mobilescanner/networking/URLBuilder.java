/*
 * Builds a request URL from parts set by chained setters, each of which stores its value and
 * returns this. build starts from baseURL, appends the company id and resource type as path
 * segments, then any extra path segments, and then adds query parameters in a fixed order,
 * skipping any that were not set.
 */
package com.intuit.qbes.mobilescanner.networking;

import android.net.Uri;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;

import java.util.List;

/**
 * URLBuilder helps to build the Url.
 */
public class URLBuilder {

  /**
   * baseURL: URLLIST.BASEURL
   * companyId: of the current company mapped to this device
   * resourceType : part of the URL used more like a tag
   * Url : baseURL + "/"+companyId+"/"+resourceType
   *
   */
  private String baseURL;
  private String companyId;
  private String resourceType;
  private List<String> paths = null;
  private TASKTYPE tasktype;
  private String lastSynctime;
  private String size = null;
  private String sortDirection = null;
  private String sortBy = null;
  private String cursor = null;
  /**
   * A primitive long cannot be null, so this flag records whether assigneeId was called; an id of
   * 0 is still sent once set.
   */
  private boolean assigneeIdSet = false;
  private long assigneeId;

  public URLBuilder baseURL(String baseUrlStr){
    baseURL = baseUrlStr;
    return this;
  }

  public URLBuilder companyId(String id){
    companyId = id;
    return this;
  }

  public URLBuilder resourceType(String res){
    resourceType = res;
    return this;
  }

  public URLBuilder paths(List<String> pathSegmentArray){
    paths = pathSegmentArray;
    return this;
  }

  public URLBuilder tasktype(TASKTYPE type){
    tasktype = type;
    return this;
  }

  public URLBuilder lastSynctime(String lstSynctime){
    lastSynctime = lstSynctime;
    return this;
  }

  public URLBuilder size(String sizeInput){
    size = sizeInput;
    return this;
  }

  public URLBuilder sortDirection(String sortDirectionInput){
    sortDirection = sortDirectionInput;
    return this;
  }

  public URLBuilder sortBy(String sortByInput){
    sortBy = sortByInput;
    return this;
  }

  public URLBuilder cursor(String cursorInput){
    cursor = cursorInput;
    return this;
  }

  public URLBuilder assigneeId(long assigneeIdInput){
    assigneeIdSet = true;
    assigneeId = assigneeIdInput;
    return this;
  }

  public String build(){
    // Uri.Builder percent-encodes each appended segment and query value, so a date such as
    // 2020-01-01 10:00:00 is sent with its space encoded as %20.
    Uri.Builder builder = Uri.parse(baseURL).buildUpon()
      .appendPath(companyId)
      .appendPath(resourceType);

    // Extra segments follow the resource segment in list order; null or empty lists add none.
    if((paths != null) && (paths.size() != 0)){
        for(String path : paths){
          builder.appendPath(path);
        }
    }
    // Query order is taskType, modifiedSince, assigneeId, size, sortDirection, sortBy, cursor;
    // example: company 42, resource tasks, sync time t gives base, then 42/tasks?modifiedSince=t.
    if(tasktype != null){
      // The task type is sent as its numeric code.
      builder.appendQueryParameter(NetworkHeaders.TASK_TYPE,String.valueOf(tasktype.getCode()));
    }
    if(lastSynctime != null){
      builder.appendQueryParameter(NetworkHeaders.MODIFIED_SINCE,lastSynctime);
    }
    if(assigneeIdSet){
      builder.appendQueryParameter(NetworkHeaders.ASSIGNEE_ID,String.valueOf(assigneeId));
    }
    if(size != null){
      builder.appendQueryParameter(NetworkHeaders.SIZE,size);
    }
    if(sortDirection != null){
      builder.appendQueryParameter(NetworkHeaders.SORTDIRECTION,sortDirection);
    }
    if(sortBy != null){
      builder.appendQueryParameter(NetworkHeaders.SORTBY,sortBy);
    }
    if(cursor != null){
      builder.appendQueryParameter(NetworkHeaders.CURSOR,cursor);
    }

    return builder.build().toString();
  }
}
