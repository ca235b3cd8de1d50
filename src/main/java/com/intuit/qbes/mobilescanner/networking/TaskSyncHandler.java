/*
 * Receives a task list sync reply through VolleyRequestHandler.Callback and reports it to one
 * client. onResponseHeader runs during parsing, before onResponse, so the sync time, users tag and
 * bins tag are stored first; the body is then parsed into a list of Task objects. Every path ends
 * in one onResponseTasks call with error, headers and list.
 */
package com.intuit.qbes.mobilescanner.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSyncHandler implements VolleyRequestHandler.Callback {
  private String Tag = TaskSyncHandler.class.toString();
  /**
   * mResponseHeaderMap stores specific response header info which is used by the SyncController
   */
  private Map<String,String>  mResponseHeaderMap = new HashMap<>();
  private Callback mClient = null;
  private List<Task> tasks;
  private PrcErrorMessage prcErrorMessage;

  public TaskSyncHandler(Callback client) {
    mClient = client;
  }

  /**
   * onResponse, parses the task and notifies handlers
   * @param response
   */
  @Override
  public void onResponse(String response) {
    try {
      // OutOfMemoryError is caught on its own so an oversized payload reaches the client as
      // OUT_OF_MEMORY_ERROR; tasks keeps its previous value, null on first use.
      tasks = Task.tasksFromJSON(response);
    }catch (OutOfMemoryError mem){
      prcErrorMessage = PrcErrorMessage.OUT_OF_MEMORY_ERROR;
    }
    catch(Exception e){
        // Other parse failures give a null list with no error message.
        tasks = null;
    }
     notifyClient();
  }

  @Override
  public void onResponseHeader(NetworkResponse response) {
    setResponseHeader(response);
  }

  public void setResponseHeader(NetworkResponse response){
    // An absent key is stored with a null value.
    if (response.headers != null && response.headers.size() > 0) {
      mResponseHeaderMap.put(NetworkHeaders.SYNCTIME_HEADER,response.headers.get(NetworkHeaders.SYNCTIME_HEADER));
      mResponseHeaderMap.put(NetworkHeaders.USERTAG_HEADER,response.headers.get(NetworkHeaders.USERTAG_HEADER));
      // This handler also keeps the bins tag, which TaskCompleteHandler and UserSyncHandler do
      // not.
      mResponseHeaderMap.put(NetworkHeaders.BINTAG_HEADER,response.headers.get(NetworkHeaders.BINTAG_HEADER));
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    prcErrorMessage = Utilities.parseVolleyError(error);
    notifyClient();
  }

  /**
   * notify the Handlers
   */
  private void notifyClient(){
    if(mClient != null){
      mClient.onResponseTasks(prcErrorMessage,mResponseHeaderMap,tasks);
    }
  }

  public interface Callback{
    void onResponseTasks(PrcErrorMessage error, Map<String, String> responseHeaderMap, List<Task> tasks);
  }
}
