/*
 * Holds one HTTP request built from a batch of items, stored as a row of NetworkRequestStore so it
 * can be sent again. The UUID id is the primary key and the only basis of equals and hashCode.
 * ItemQueue sets dispatchInProgress true before dispatching and false after a failure, and only
 * rows with it false are picked for retry. Each retry raises retryCount and waits until the clock
 * reaches retryTime.
 */
package com.intuit.utilities.components.reliabletransmission;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Map;
import java.util.UUID;

/**
 * Stores specific information required to make a send request.  This information
 * contains data such as the endpoint the data should be sent to, as well as metadata
 * such as retries and number of bytes that have been sent
 */

@Entity(tableName = "NetworkRequestStore")
public class NetworkRequest {

    // The id is generated for each network request and is used as the primary key
    @NonNull
    @PrimaryKey
    private String id;

    @ColumnInfo(name = "url")
    private String url;

    @ColumnInfo(name = "method")
    private int method;

    @ColumnInfo(name = "payload")
    private byte [] payload;

    @ColumnInfo(name = "headers")
    private Map<String, String> headers;

    @ColumnInfo(name = "queryParams")
    private Map<String, String> queryParams;

    @ColumnInfo(name = "retryCount")
    private int retryCount;

    @ColumnInfo(name ="dispatchInProgress")
    private boolean dispatchInProgress;

    @ColumnInfo(name ="timestamp")
    private long timestamp;

    @ColumnInfo(name ="objectSize")
    private int objectSize;

    @ColumnInfo(name = "retryTime")
    private long retryTime;

    /**
     * Room ignores this constructor and builds rows through the five-argument one. A retryTime of
     * 0 makes a new request eligible for retry at once, since any current clock value is at least
     * 0.
     */
    @Ignore
    public NetworkRequest() {
        id = UUID.randomUUID().toString(); // User is not supposed to know about ids, so make this a protected/private property of the queue
        dispatchInProgress = false;
        timestamp = System.currentTimeMillis();
        objectSize = 0;
        retryTime = 0;
    }

    public NetworkRequest(String url,
                          int method,
                          byte [] payload,
                          Map<String, String> headers,
                          Map<String, String> queryParams){
        // Chaining to this() gives the request its own id before the fields are copied.
        this();
        this.timestamp = System.currentTimeMillis();
        this.url = url;
        this.method = method;
        this.payload = payload;
        this.headers = headers;
        this.queryParams = queryParams;
        this.retryCount = 0;
        this.dispatchInProgress = false;
        this.retryTime = 0;

        // A null payload leaves objectSize at 0; a 1024-byte payload gives 1024.
        if (payload != null) {
            this.objectSize = payload.length;
        }
    }

    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) throws Exception {
        // Both checks throw RTException: null fails first, and a blank value such as "   " trims
        // to length 0 and fails second.
        if (url == null) {
            throw new RTException("URL cannot be null");
        }
        // Reject blank url strings
        if(url.trim().length() == 0) {
            throw new RTException("URL is required for volley");
        }
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) throws Exception {
        // Only values -1 through 3 are kept; 4 or -2 throws RTException and leaves the previous
        // method in place.
        if (method >= -1 && method <= 3){
            this.method = method;
        } else {
            throw new RTException("Invalid Request method. Refer to https://android.googlesource.com/platform/frameworks/volley/+/2afdd91aba3a7a5396fe96dfe8f930661e56ea9a/src/com/android/volley/Request.java for Volley supported methods.");
        }
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) throws Exception {
        // In ItemQueue.buildNetworkRequest a null here throws after the payload is set, so the
        // later query parameter, url and method calls are skipped and the request is returned with
        // those fields unset.
        if(headers == null) {
            throw new RTException("Headers cannot be null");
        }
        this.headers = headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public int getRetryCount() {
        return retryCount;
    }
    /**
     * retryRequests adds one to this before each redispatch.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean getDispatchInProgress() {
        return dispatchInProgress;
    }
    /**
     * The type converter stores this as 1 or 0, which is the value the NetworkRequestDao query
     * filters on.
     */
    public void setDispatchInProgress(boolean dispatchInProgress) {
        this.dispatchInProgress = dispatchInProgress;
    }

    protected long getTimestamp() {
        return timestamp;
    }
    protected void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    protected int getObjectSize() {
        return objectSize;
    }
    protected void setObjectSize(int objectSize) {
        this.objectSize = objectSize;
    }

    @Override
    public boolean equals(Object t2){
        if (!(t2 instanceof NetworkRequest)) {
            return false;
        }
        return (((NetworkRequest)t2).getId().equals(this.getId()));
    }

    @Override
    public int hashCode(){
        return this.getId().hashCode();
    }

    public long getRetryTime() {
        return retryTime;
    }

    /**
     * Milliseconds compared against System.currentTimeMillis(); a request is sent again only once
     * the clock is at or past this value.
     */
    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }

}
