/*
 * Receives a user sync reply through VolleyRequestHandler.Callback and reports it to one client.
 * onResponseHeader runs during parsing, so the sync time and users tag are stored before the body
 * is parsed into warehouse users. Whether parsing returns null or throws, a ParseError is turned
 * into an error message, so on the response path the client gets an error whenever the list is
 * missing; every path ends in one onResponseUsers call.
 */
package com.intuit.qbes.mobilescanner.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.WareHouseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request/Response for User Sync
 */
public class UserSyncHandler implements VolleyRequestHandler.Callback {
  private String Tag = TaskSyncHandler.class.toString();
  /**
   * mResponseHeaderMap stores specific response header info which is used by the SyncController
   */
  private Map<String,String>  mResponseHeaderMap = new HashMap<>();
  private Callback mClient = null;
  private List<WareHouseUser> wareHouseUsers;
  /**
   * Set by a parse or network failure and passed to the client with the user list.
   */
  private PrcErrorMessage prcErrorMessage = null;

  public UserSyncHandler(Callback client) {
    mClient = client;
  }

  /**
   * onResponse, parses the users and notifies handlers
   * @param response
   */
  @Override
  public void onResponse(String response) {
    try {
      wareHouseUsers = WareHouseUser.wareHouseUsersFromJson(response);
      // The parser returns null for a body it cannot read.
      if(wareHouseUsers == null){
        prcErrorMessage = Utilities.parseVolleyError(new ParseError());
      }
    }
    catch(Exception e){
      wareHouseUsers = null;
      // The caught exception is wrapped as the ParseError cause before it is turned into a
      // message.
      prcErrorMessage = Utilities.parseVolleyError(new ParseError(e));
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
    // With no client the result is dropped.
    if(mClient != null){
      mClient.onResponseUsers(prcErrorMessage, mResponseHeaderMap, wareHouseUsers);
    }
  }

  public interface  Callback{
    void onResponseUsers(PrcErrorMessage errorMessage, Map<String, String> responseHeaderMap, List<WareHouseUser> wareHouseUsers);
  }
}
