/*
 * Receives the server reply to a task completion through VolleyRequestHandler.Callback and reports
 * it to one client. VolleyRequestHandler calls onResponseHeader while parsing, before onResponse,
 * so the sync time and users tag are already in the header map when the body is parsed into a
 * Task. Success and error paths both end in a single onResponseTaskComplete call carrying error,
 * headers and task.
 */
package com.intuit.qbes.mobilescanner.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Request/Response for CompleteTask
 */
public class TaskCompleteHandler implements VolleyRequestHandler.Callback {
  private String Tag = TaskSyncHandler.class.toString();
  /**
   * mResponseHeaderMap stores specific response header info which is used by the SyncController
   */
  private Map<String,String>  mResponseHeaderMap = new HashMap<>();
  private Callback mClient = null;
  private Task task;
  private PrcErrorMessage prcErrorMessage;

  /**
   * TaskCompleteHandler constructor
   * @param client
   */
  public TaskCompleteHandler(Callback client) {
    mClient = client;
  }

  /**
   * onResponse, parses the task and notifies handlers
   * @param response
   */
  @Override
  public void onResponse(String response) {
    try {
      // A parse failure leaves task null and sets no error, so the client gets null for both.
      task = Task.taskFromJSON(response);
    }
    catch(Exception e){
      task = null;
    }
     notifyClient();
  }

  @Override
  public void onResponseHeader(NetworkResponse response) {
    setResponseHeader(response);
  }

  public void setResponseHeader(NetworkResponse response){
    // Headers are copied only when the response has any; an absent key is stored with a null
    // value.
    if (response.headers != null && response.headers.size() > 0) {
      mResponseHeaderMap.put(NetworkHeaders.SYNCTIME_HEADER,response.headers.get(NetworkHeaders.SYNCTIME_HEADER));
      mResponseHeaderMap.put(NetworkHeaders.USERTAG_HEADER,response.headers.get(NetworkHeaders.USERTAG_HEADER));
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // The error path leaves task as it was, null unless a body was parsed earlier.
    prcErrorMessage = Utilities.parseVolleyError(error);
    notifyClient();
  }

  /**
   * notify the Handlers
   */
  private void notifyClient(){
    // With no client the result is dropped.
    if(mClient != null){
      mClient.onResponseTaskComplete(prcErrorMessage,mResponseHeaderMap,task);
    }
  }

  public interface  Callback{
    void onResponseTaskComplete(PrcErrorMessage errorMessage, Map<String,String> responseHeaderMap, Task task);
  }
}
