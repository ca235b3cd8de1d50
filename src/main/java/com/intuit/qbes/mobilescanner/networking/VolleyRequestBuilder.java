/*
 * Collects the settings for a single HTTP request in package-visible fields, set either through
 * the two-argument constructor or the chained setters, each of which returns this. build passes
 * the whole builder to VolleyRequestHandler, whose constructor reads these fields directly, so
 * every setting, including the callback, has to be made before build.
 */
package com.intuit.qbes.mobilescanner.networking;

import java.util.Map;

public class VolleyRequestBuilder {
  /**
   * Volley request method code; 0 when never set.
   */
  int mMethod ;
  String mUrl;
  String mReqTag;
  String mBodyContentType;
  Map<String, String> mHeaders;
  String mEncodingToUse;
  /**
   * Receives header, body and error callbacks from the built handler.
   */
  VolleyRequestHandler.Callback mCallback;
  String mBody;

  public VolleyRequestBuilder ( int method, String url ) {
    mMethod   =  method;
    mUrl    =  url;
  }

    public VolleyRequestBuilder() {
    }

    public VolleyRequestBuilder body(String body){
    mBody = body;
    return this;
    }

  public  VolleyRequestBuilder url (String url) {
    mUrl  =  url;
    return this;
  }

  public VolleyRequestBuilder method(int method){
    mMethod = method;
    return this;
  }

  public VolleyRequestBuilder bodyContentType(String bodyContentType){
    mBodyContentType = bodyContentType;
    return this ;
  }

  public VolleyRequestBuilder requestHeader(Map<String, String> header){
    mHeaders = header;
    return this;
  }

  public VolleyRequestBuilder encodingToUse(String encodingToUse){
    mEncodingToUse = encodingToUse;
    return this;
  }

  public VolleyRequestBuilder requestTag(String requestTag){
    mReqTag = requestTag;
    return this ;
  }

  public VolleyRequestBuilder callback(VolleyRequestHandler.Callback callback){
    mCallback = callback;
    return this;
  }

  /**
   * Each call creates a new handler wrapping a new request.
   */
  public VolleyRequestHandler build () {
    return new VolleyRequestHandler(this);
  }
}
