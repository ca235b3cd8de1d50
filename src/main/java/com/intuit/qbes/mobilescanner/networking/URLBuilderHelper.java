/*
 * Static shortcuts that each build a URLBuilder on URLLIST.BASEURL with a company id and a fixed
 * resource segment, choosing which optional path or query parts to add. The task list overloads
 * funnel into the three- or four-argument forms: the two-argument form passes a null task type and
 * the long form passes a null task type plus the assignee. Any null String argument passed on as a
 * query value drops that parameter.
 */
package com.intuit.qbes.mobilescanner.networking;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper Class which constructs the URL for Volley Request
 */
public class URLBuilderHelper {

  /**
   * Example: company 7 and task 15 give BASEURL followed by 7/tasks/15.
   */
  public static String constructURLForSingleTask( String companyId, long taskId){
    String url;
    URLBuilder urlhelper = new URLBuilder();
    url = urlhelper
      .baseURL(NetworkHeaders.URLLIST.BASEURL)
      .companyId(companyId)
      .resourceType(NetworkHeaders.TASKTAG)
      .paths(new ArrayList<>(Arrays.asList(String.valueOf(taskId))))
      .build();

    return url;
  }

  public static String constructURLForTask(String companyId, String modifiedSince){
    // A null argument cannot bind to a long, so this resolves to the TASKTYPE overload and adds
    // neither a task type nor an assignee.
    return URLBuilderHelper.constructURLForTask(companyId,modifiedSince,null);
  }

  public static String constructURLForTask(String companyId, String modifiedSince,long assigneeId){
    // Only modifiedSince and assigneeId end up in the query because the task type is null.
    return URLBuilderHelper.constructURLForTask(companyId,modifiedSince,null,assigneeId);
  }

  public static String constructURLForTask(String companyId, String modifiedSince,TASKTYPE taskType){
    String url;
    URLBuilder urlhelper = new URLBuilder();
    url = urlhelper
      .baseURL(NetworkHeaders.URLLIST.BASEURL)
      .companyId(companyId)
      .resourceType(NetworkHeaders.TASKTAG)
      .lastSynctime(modifiedSince)
      .tasktype(taskType)
      .build();

    return url;
  }

  public static String constructURLForTask(String companyId, String modifiedSince,TASKTYPE taskType, long assigneeId){
    String url;
    URLBuilder urlhelper = new URLBuilder();
    url = urlhelper
      .baseURL(NetworkHeaders.URLLIST.BASEURL)
      .companyId(companyId)
      .resourceType(NetworkHeaders.TASKTAG)
      .lastSynctime(modifiedSince)
      .tasktype(taskType)
      .assigneeId(assigneeId)
      .build();

    return url;
  }

  /**
   * Users and bins take no query parameters, so the URL ends at the resource segment.
   */
  public static String constructURLForUser(String companyId){
    String url;
    URLBuilder urlhelper = new URLBuilder();
    url = urlhelper
      .baseURL(NetworkHeaders.URLLIST.BASEURL)
      .companyId(companyId)
      .resourceType(NetworkHeaders.USERTAG)
      .build();

    return url;
  }

  public static String constructURLForBin(String companyId){
    String url;
    URLBuilder urlhelper = new URLBuilder();
    url = urlhelper
      .baseURL(NetworkHeaders.URLLIST.BASEURL)
      .companyId(companyId)
      .resourceType(NetworkHeaders.BINTAG)
      .build();

    return url;
  }

  /**
   * Requests cycle count tasks in pages of 100 in ascending order by sort key 1; a null cursor, as
   * for a first page, leaves the cursor parameter out.
   */
  public static String constructURLForCyclecount(String companyId, String modifiedSince, String cursor){
    String url;
    URLBuilder urlhelper = new URLBuilder();
    url = urlhelper
            .baseURL(NetworkHeaders.URLLIST.BASEURL)
            .companyId(companyId)
            .resourceType(NetworkHeaders.CYCLECOUNT_TASKTAG)
            .lastSynctime(modifiedSince)
            .size("100")
            .sortDirection("ASC")
            .sortBy("1")
            .cursor(cursor)
            .build();

    return url;
  }

  /**
   * Same shape as the single task URL but under the cycle count segment.
   */
  public static String constructURLForSingleCycleCountTask( String companyId, long taskId){
    String url;
    URLBuilder urlhelper = new URLBuilder();
    url = urlhelper
            .baseURL(NetworkHeaders.URLLIST.BASEURL)
            .companyId(companyId)
            .resourceType(NetworkHeaders.CYCLECOUNT_TASKTAG)
            .paths(new ArrayList<>(Arrays.asList(String.valueOf(taskId))))
            .build();

    return url;
  }
}
