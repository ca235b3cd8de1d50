/*
 * Wraps an AuthStringRequest built from a VolleyRequestBuilder, acts as its success and error
 * listener and forwards each event to one Callback. Response headers reach the callback during
 * parseNetworkResponse, before the parsed body reaches onResponse, which lets the sync handlers
 * fill their header maps first. Errors carrying a response body are replaced by a VolleyError
 * whose message is that body. startRequest sends the request.
 */
package com.intuit.qbes.mobilescanner.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.Errors.OutOfMemoryVolleyError;

public class VolleyRequestHandler implements Response.Listener<String>, Response.ErrorListener
{
  private AuthStringRequest authStringRequest = null;
  private Callback mClient = null;

  /**
   * Methods of interest to the client
   */
  public interface Callback {
    public abstract void onResponseHeader(NetworkResponse response);
    public abstract void onResponse(String response);
    public abstract void onErrorResponse(VolleyError error);
  }

  /**
   * The builder must supply a callback, because parseNetworkResponse calls it directly.
   */
  public VolleyRequestHandler(VolleyRequestBuilder builder) {
    mClient = builder.mCallback;
    authStringRequest = new AuthStringRequest ( builder.mMethod,
                                          builder.mUrl,
                                          builder.mBody,
                                          builder.mBodyContentType,
                                          builder.mHeaders,
                                          builder.mEncodingToUse,
                                          builder.mReqTag,
                                          this,
                                          this) {
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
          try {
            VolleyRequestHandler.this.mClient.onResponseHeader(response);
            return super.parseNetworkResponse(response);
          } catch (OutOfMemoryError e) {
            return Response.error(new OutOfMemoryVolleyError());
          }
        }

      @Override
      protected VolleyError parseNetworkError(VolleyError volleyError) {
        // With a body present, the new error's message is the body decoded in the platform default
        // charset; the new error carries no networkResponse or status code.
        if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
          return new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
      }
    };
  }

  /**
   * forward Response
   */
  @Override
  public void onResponse (String response)
  {
    // Nothing is forwarded when no callback was set.
    if (mClient != null) { mClient.onResponse(response); }
  }

  /**
   * forward Error Response
   */
  @Override
  public void onErrorResponse (VolleyError error )
  {
    if (mClient != null) { mClient.onErrorResponse(error); }
  }

  public void startRequest(){
    // The request is created in the constructor, so the check only guards a null reference.
    if(authStringRequest != null) {
      authStringRequest.startRequest();
    }
  }

}
