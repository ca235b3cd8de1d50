package com.intuit.intuitappshelllib.bridge;

/**
 * The answer to a bridge message, as the page's completePromise reads it.
 */
public class BridgeResponse {
    public String callbackID;
    public String verb;
    public Object payload;
}
