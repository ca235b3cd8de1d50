/*
 * Holds the string names shared by the networking code: query parameter names, custom response
 * header names, resource path segments, request header values and a date pattern, plus the server
 * URLs in URLLIST. URLBuilder and URLBuilderHelper read the query names and tags to assemble
 * request URLs, and the sync handlers use the header names to pick values out of responses.
 */
package com.intuit.qbes.mobilescanner.networking;

import com.intuit.qbes.mobilescanner.model.SyncType;

/**
 * Tags used for network calls
 */
public final class NetworkHeaders {

  public static String SORTDIRECTION = "sortDirection";
  public static String SORTBY = "sortBy";
  public static String CURSOR = "cursor";
  public static String SIZE = "size";
  public static String TASK_TYPE = "taskType";
  public static String MODIFIED_SINCE = "modifiedSince";
  public static String ASSIGNEE_ID = "assigneeId";
  public static String QUERYPREFIX = "?";
  public static String QUERYPREFIXEQUALS = "=";
  public static String QUERY_AND = " and ";
  /**
   * The three intuit_ header names are read from responses by the sync handlers and stored in
   * their header maps.
   */
  public static String SYNCTIME_HEADER = "intuit_syncTime";
  public static String USERTAG_HEADER  = "intuit_usersTag";
  public static String BINTAG_HEADER  = "intuit_binsTag";
  public static String EXT_DEVICEID  = "intuit_extDeviceId";
  public static String COMMA  = ",";
  /**
   * Tag constants become path segments right after the company id in URLBuilder.
   */
  public static String TASKTAG  = "tasks";
  public static String USERTAG  = "users";
  public static String BINTAG  = "bins";
  public static String OTP  = "otp";
  public static String DEVICEID = "deviceId";
  public static String DEVICEPAIRRESPONSETYPE = "devicePairResponsetype";
  public static final SyncType DEFAULTSYNCTYPE = SyncType.PickPackReceiveTasks;
  /**
   * SimpleDateFormat pattern with a 24-hour clock and no time zone part.
   */
  public static String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
  public static String CONTENT_TYPE = "Content-Type";
  public static String JSONRESPONSE = "application/json";
  public static String AUTHORIZATION = "Authorization";
  public static String AUTH_BEARER = "Bearer";
  public static String CYCLECOUNT_TASKTAG  = "cycleCountTasks";
  /**
   * URLLIST
   */
  public interface URLLIST {
    /**
     * Members of an interface are implicitly public, static and final.
     */
    String  SERVICE_BASEURL = "https://warehouse-api.example";
    String BASEURL = "https://warehouse-api.example/v1/company/";
    String  DEVICEPAIR_BASEURL = "https://warehouse-api.example/v1/device/pair";
    String  APPUPDATEURL = "https://warehouse-api.example/v1/configuration?platform=1";
    /**
     * Built by appending the submitotp segment to the pairing base.
     */
    String  DEVICEPAIRINGSUBMITOTPURL = DEVICEPAIR_BASEURL+"/submitotp";
  }
}
