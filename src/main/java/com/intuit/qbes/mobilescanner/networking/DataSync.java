/*
 * Fetches warehouse tasks, users and bins from the server with Volley GET requests, blocking the
 * calling thread on a RequestFuture for up to ten seconds per request. Task sync runs from
 * getTasksSynchronously into SyncPickPackReceiveTasks and/or SyncCyclecountTasks, which call
 * makeRequest to queue a bearer-token request and then getResponse to wait for it. makeRequest
 * copies sync headers into a map owned by the caller. getResponse turns failures into null, an
 * "UnPair" marker in a StringBuilder, or an IOException. The two boolean fields keep the outcome
 * of the last task sync for callers to read afterwards.
 */
package com.intuit.qbes.mobilescanner.networking;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.intuit.qbes.mobilescanner.Auth.AuthHelper;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.Errors.Error;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.Bin;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.SyncInfo;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.model.TaskPage;
import com.intuit.qbes.mobilescanner.model.WareHouseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DataSync {
    private final static String SYNCADTER_TAG = "SyncAdapter";
    /**
     * Holds the result of the latest Task.updateDevice call in getTasksSynchronously. When both
     * sync kinds run, the cycle-count update overwrites the pick/pack/receive one, and the old
     * value stays if no update was made.
     */
    boolean bDeviceUpdated = false;
    /**
     * Set from the first cycle-count page and kept true by later pages, so after a paged sync it
     * reflects whether any page fetched needed a user sync.
     */
    boolean isUserSyncRequiredForCC = false;

    public boolean getUserSyncRequiredForCC()
    {
        return this.isUserSyncRequiredForCC;
    }
    public boolean getDeviceUpdated()
    {
        return this.bDeviceUpdated;
    }


    /**
     * Returns the stored last-sync time for this warehouse guid and sync type, or null when no
     * record with a guid exists; that null then goes into the URL builders unchanged.
     */
    public String getLastSyncTime(String guid, DatabaseHandler dbHandler, SyncType syncType) {
        String lastSyncTime = null;
        SyncInfo syncInfo = dbHandler.getSyncInfo(guid, syncType);
        if (syncInfo != null && syncInfo.getGuid() != null) {
            lastSyncTime = syncInfo.getLastSyncTime();
        } else {
            Log.e(SYNCADTER_TAG, "Sync Info is not available");
            syncInfo = new SyncInfo();
            syncInfo.setGuid(guid);
            syncInfo.setSyncType(syncType);
        }
        return lastSyncTime;
    }

    /**
     * Queues an authenticated GET whose body or error completes the given future, then returns at
     * once; the caller waits through getResponse. The access token is fetched synchronously before
     * the request is built.
     */
    public void makeRequest(String url, RequestFuture<String> future, String deviceGuid, final HashMap<String, String>  syncHeader) throws IOException
    {
        String accessToken = new AuthHelper().requestAccessTokenSynchronously();

        StringRequest req = new StringRequest(Request.Method.GET, url, future, future)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(NetworkHeaders.CONTENT_TYPE, String.valueOf(NetworkHeaders.JSONRESPONSE));
                headers.put(NetworkHeaders.EXT_DEVICEID, deviceGuid);
                headers.put(NetworkHeaders.AUTHORIZATION, NetworkHeaders.AUTH_BEARER + " " + accessToken);
                return headers;
            }

            // Runs before the future completes, so the three sync headers are already in
            // syncHeader when getResponse returns a body. An absent header is stored as null,
            // which HashMap accepts.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {

                //Storing header in synchHeader
                syncHeader.put(NetworkHeaders.SYNCTIME_HEADER, response.headers.get(NetworkHeaders.SYNCTIME_HEADER));
                syncHeader.put(NetworkHeaders.USERTAG_HEADER, response.headers.get(NetworkHeaders.USERTAG_HEADER));
                syncHeader.put(NetworkHeaders.BINTAG_HEADER, response.headers.get(NetworkHeaders.BINTAG_HEADER));
                return super.parseNetworkResponse(response);
            }

            // Replaces the error with one whose message is the raw response body, so getResponse
            // can parse server error JSON from getMessage(); errors without a body pass through
            // unchanged.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                    volleyError = error;
                }
                return volleyError;
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Waits up to ten seconds for the body and returns it on success. Returns null when the future
     * is null, when the wait is interrupted twice, when the request failed, or on OutOfMemoryError
     * (counted as a metric). Throws IOException on timeout.
     */
    public String getResponse(RequestFuture<String> future, StringBuilder exceptionMessage) throws IOException {
        String response = null;
        try {
            try {
                response = future != null ? future.get(10L, TimeUnit.SECONDS) : null;

            } catch (InterruptedException e) {
                APMLogger.getInstance().reportException(null, e);
                Log.e(SYNCADTER_TAG, "InterruptedException");

                // Retry once; other failures of the retry go to the handlers below
                try {
                    response = future != null ? future.get(10L, TimeUnit.SECONDS) : null;
                } catch (InterruptedException retryException) {
                    APMLogger.getInstance().reportException(null, retryException);
                    Log.e(SYNCADTER_TAG, "InterruptedException");
                    return response;
                } finally {
                    // Restores the interrupt flag cleared by the first InterruptedException,
                    // whether the retry returned or threw.
                    Thread.currentThread().interrupt();
                }
            }
        } catch (ExecutionException e) {
            APMLogger.getInstance().reportException(null, e);
            Log.i(SYNCADTER_TAG, "ExecutionException");


            // Only a VolleyError cause is examined; its message is the response body placed there
            // by parseNetworkError. Only the first parsed error counts: if its code is the
            // device-not-authorized code, "UnPair" is appended for the caller to act on. Every
            // path here returns null.
            if (VolleyError.class.isAssignableFrom(e.getCause().getClass())) {
                VolleyError error = (VolleyError) e.getCause();
                String jsOnError = error.getMessage();
                if (!TextUtils.isEmpty(jsOnError)) {
                    List<Error> errorList = Error.errorsFromJson(jsOnError);
                    if (errorList != null && errorList.size() > 0) {
                        Error errorVal = errorList.get(0);
                        if (errorVal == null || TextUtils.isEmpty(errorVal.getCode())) {
                            return response;
                        }

                        String errorCode = errorVal.getCode();
                        if (errorCode.equals(PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED.getMessageCode())) {
                            exceptionMessage.append("UnPair");
                        }
                    }
                }
            }
            return response;
        } catch (TimeoutException e) {
            APMLogger.getInstance().reportException(null, e);
            Log.e(SYNCADTER_TAG, "TimeoutException");
            if (e.getMessage() != null) {
                Log.e(SYNCADTER_TAG, e.getMessage());
            }
            // SyncCyclecountTasks and SyncPickPackReceiveTasks catch this IOException and return
            // null, so a timeout ends that sync quietly.
            throw new IOException("TimeOut in reaching server");
        }
        catch (OutOfMemoryError o){
            Log.e(SYNCADTER_TAG, "out memory");
            APMLogger.getInstance().addCustomMetrics("OutOfMemory", 1L);
            return null;
        }
        if (response == null) {
            Log.e(SYNCADTER_TAG, "response is null");
        } else {
            Log.e(SYNCADTER_TAG, response);
        }
        return response;
    }

    /**
     * Fetches cycle-count tasks page by page. A null cursor marks the first page, which is
     * filtered by the stored sync time; later pages send only the cursor. Example: page one gives
     * 50 tasks with remaining 20 and cursor c2, so the recursive call fetches the 20 and 70 are
     * returned. A failed later page yields null and is skipped, keeping earlier pages; a failed
     * first page returns null.
     */
    public List<Task> SyncCyclecountTasks(String guid, DatabaseHandler dbHandler, String deviceGuid, HashMap<String, String>  syncHeader, StringBuilder exceptionMessage, String cursor) {
        RequestFuture<String> future = RequestFuture.newFuture();

        String lastSyncTime = null;
        if (cursor == null) {
            lastSyncTime = getLastSyncTime(guid, dbHandler, SyncType.CycleCountTasks);
        }

        String url = URLBuilderHelper.constructURLForCyclecount(guid, lastSyncTime, cursor);
        Log.d(SYNCADTER_TAG, url);

        try {
            makeRequest(url, future, deviceGuid, syncHeader);
            String response = getResponse(future, exceptionMessage);
            if (response != null) {

                TaskPage taskPage = TaskPage.taskPageFromJSON(response);
                if (taskPage != null) {
                    // Copied into an ArrayList because Arrays.asList is fixed-size and the addAll
                    // below needs a growable list.
                    final List<Task> toReturn = new ArrayList<>(Arrays.asList(taskPage.getTasks()));

                    // On the first page the flag is reset to this page's result; deeper pages OR
                    // it with the value already set, since the recursive call comes after this
                    // assignment.
                    isUserSyncRequiredForCC = dbHandler.userSyncRequired(toReturn, guid) || (cursor != null && isUserSyncRequiredForCC);
                    if (taskPage.getRemaining() > 0 && taskPage.getNextCursor() != null) {
                        List<Task> remainingTasks = SyncCyclecountTasks(guid, dbHandler, deviceGuid, syncHeader, exceptionMessage, taskPage.getNextCursor());
                        if (remainingTasks != null) {
                            toReturn.addAll(remainingTasks);
                        }
                    }
                    return toReturn;
                }
            }
        } catch (IOException e) {
            Log.e(SYNCADTER_TAG, e.getMessage());
            APMLogger.getInstance().addCustomMetrics("IOException", 1L);
        }

        return null;
    }

    /*
        Specifically sync tasks for Pick, Pack or Receive
     */
    public List<Task> SyncPickPackReceiveTasks(String guid, DatabaseHandler dbHandler, String deviceGuid, HashMap<String, String>  syncHeader, StringBuilder exceptionMessage) {
        // Makes one unpaged request filtered by the stored pick/pack/receive sync time. Returns
        // null on timeout, request failure or a null body; the new sync time arrives in
        // syncHeader.
        RequestFuture<String> future = RequestFuture.newFuture();

        String lastSyncTime = getLastSyncTime(guid, dbHandler, SyncType.PickPackReceiveTasks);
        String url = URLBuilderHelper.constructURLForTask(guid, lastSyncTime);
        Log.d(SYNCADTER_TAG, url);

        try {
            makeRequest(url, future, deviceGuid, syncHeader);
            String tasks = getResponse(future, exceptionMessage);

            return (tasks != null ? Task.tasksFromJSON(tasks) : null);
        } catch (IOException e) {
            Log.d(SYNCADTER_TAG, e.getMessage());
        }
        return null;
    }


    /**
     * Picks the sync by taskType: CYCLECOUNT syncs only cycle-count tasks, null syncs
     * pick/pack/receive then cycle-count tasks and merges them, and any other type syncs only
     * pick/pack/receive. Each successful fetch is passed to Task.updateDevice with a sync time.
     * Returns null when nothing was fetched.
     */
    public List<Task> getTasksSynchronously(HashMap<String, String> responseHeader, String deviceGuid, StringBuilder exceptionMessage, TASKTYPE taskType, String warehouseGuid, DatabaseHandler dbHandler, Context context) throws IOException {
        List<Task> tasks = null;
        Context mContext = context;
        if (taskType == TASKTYPE.CYCLECOUNT) {
            tasks = SyncCyclecountTasks(warehouseGuid, dbHandler, deviceGuid, responseHeader, exceptionMessage, null);

            //update cycle count sync time related information
            if (tasks != null) {
                int count = tasks.size();
                Log.d(SYNCADTER_TAG, String.valueOf(count));
                String formattedDate = null;
                count = count - 1;
                // The cycle-count sync time is the modified timestamp of the last task, in page
                // order. Example: 3 tasks gives count 2, so tasks.get(2) is used; an empty list
                // gives count -1, and updateDevice gets a null time.
                if (count >= 0 && tasks.get(count) != null && tasks.get(count).getModifiedTimestamp() != null) {
                    formattedDate = DateFormat.format(NetworkHeaders.DATEFORMAT, tasks.get(count).getModifiedTimestamp()).toString();
                }
                bDeviceUpdated = Task.updateDevice(warehouseGuid, tasks, mContext, formattedDate, SyncType.CycleCountTasks);
            }
        } else if (taskType == null) {

            // Also assigns tasks, so this list is still returned if the cycle-count fetch below
            // fails.
            List<Task> ungroupedTasks = tasks = SyncPickPackReceiveTasks(warehouseGuid, dbHandler, deviceGuid, responseHeader, exceptionMessage);
            if (ungroupedTasks != null) {
                Log.d(SYNCADTER_TAG, String.valueOf(ungroupedTasks.size()));

                // The sync time comes from the headers stored by makeRequest; if the map is null
                // or empty, the tasks are returned but updateDevice is not called.
                if (responseHeader != null && responseHeader.size() > 0) {
                    Log.d(SYNCADTER_TAG, String.valueOf(responseHeader.get(NetworkHeaders.SYNCTIME_HEADER)));
                    bDeviceUpdated = Task.updateDevice(warehouseGuid, ungroupedTasks, mContext, responseHeader.get(NetworkHeaders.SYNCTIME_HEADER), NetworkHeaders.DEFAULTSYNCTYPE);
                }

            }
            // Must follow the update above, because this request writes into the same
            // responseHeader map and replaces its sync-time value.
            final List<Task> cycleCountTasks = SyncCyclecountTasks(warehouseGuid, dbHandler, deviceGuid, responseHeader, exceptionMessage, null);

            if (cycleCountTasks != null) {
                {
                    int count = cycleCountTasks.size();
                    Log.d(SYNCADTER_TAG, String.valueOf(count));
                    String formattedDate = null;
                    count = count - 1;
                    if (count >= 0 && cycleCountTasks.get(count) != null && cycleCountTasks.get(count).getModifiedTimestamp() != null) {
                        formattedDate = DateFormat.format(NetworkHeaders.DATEFORMAT, cycleCountTasks.get(count).getModifiedTimestamp()).toString();
                    }
                    bDeviceUpdated = Task.updateDevice(warehouseGuid, cycleCountTasks, mContext, formattedDate, SyncType.CycleCountTasks);
                }

                //add cycle count tasks with ungrouped tasks
                if (ungroupedTasks == null) {
                    tasks = cycleCountTasks;
                } else {
                    // The merged result is the pick/pack/receive list with the cycle-count tasks
                    // after it.
                    ungroupedTasks.addAll(cycleCountTasks);
                    tasks = ungroupedTasks;
                }
            }
        } else {

            // Same fetch and device update as the null branch, without cycle-count tasks.
            List<Task> ungroupedTasks = tasks = SyncPickPackReceiveTasks(warehouseGuid, dbHandler, deviceGuid, responseHeader, exceptionMessage);
            if (ungroupedTasks != null) {
                Log.d(SYNCADTER_TAG, String.valueOf(ungroupedTasks.size()));

                if (responseHeader != null && responseHeader.size() > 0) {
                    Log.d(SYNCADTER_TAG, String.valueOf(responseHeader.get(NetworkHeaders.SYNCTIME_HEADER)));
                    bDeviceUpdated = Task.updateDevice(warehouseGuid, ungroupedTasks, mContext, responseHeader.get(NetworkHeaders.SYNCTIME_HEADER), NetworkHeaders.DEFAULTSYNCTYPE);
                }

            }
        }
        return tasks;

    }

    /**
     * User sync integration
     */
    public List<WareHouseUser> getUsersSynchronously(String url, String deviceGuid) {
        // Builds its own request with the same headers as makeRequest but captures no response
        // headers. Interruption, request error, timeout, a null body or an IOException all give
        // null, and an interruption restores the thread's interrupt flag.
        try {
            List<WareHouseUser> wareHouseUserList;
            RequestFuture<String> future = RequestFuture.newFuture();

            String accessToken = new AuthHelper().requestAccessTokenSynchronously();

            StringRequest req = new StringRequest(Request.Method.GET, url, future, future)
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(NetworkHeaders.CONTENT_TYPE, String.valueOf(NetworkHeaders.JSONRESPONSE));
                    headers.put(NetworkHeaders.EXT_DEVICEID, deviceGuid);
                    headers.put(NetworkHeaders.AUTHORIZATION, NetworkHeaders.AUTH_BEARER + " " + accessToken);
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(req);

            try {
                // Unlike getResponse, a timeout here returns null instead of throwing, and an
                // interruption is not retried.
                String response = future.get(10L, TimeUnit.SECONDS);
                if (null == response) {
                    Log.e(SYNCADTER_TAG, "response is null in user sync");
                    return null;
                }

                wareHouseUserList = WareHouseUser.wareHouseUsersFromJson(response);

            } catch (InterruptedException e) {
                APMLogger.getInstance().reportException(null, e);
                Log.e(SYNCADTER_TAG, "InterruptedException in user sync");
                Thread.currentThread().interrupt();
                return null;
            } catch (ExecutionException e) {
                APMLogger.getInstance().reportException(null, e);
                Log.e(SYNCADTER_TAG, "ExecutionException in user sync");
                return null;
            } catch (TimeoutException e) {
                APMLogger.getInstance().reportException(null, e);
                Log.e(SYNCADTER_TAG, "TimeoutException in user sync");
                return null;
            }
            Log.e(SYNCADTER_TAG, "fetched user in background");
            return wareHouseUserList;
        } catch (IOException e) {
            APMLogger.getInstance().reportException(null, e);
            Log.e(SYNCADTER_TAG, e.getMessage());
        }
        return null;
    }
    /**
     * Bin sync integration
     */
    public List<Bin> getBinsSynchronously(String url, String deviceGuid) {
        // Mirrors getUsersSynchronously for bins: one GET, a ten-second wait, parsing with
        // Bin.binsFromJson, and null on any failure.
        try {
            List<Bin> wareHouseBinList;
            RequestFuture<String> future = RequestFuture.newFuture();

            String accessToken = new AuthHelper().requestAccessTokenSynchronously();

            StringRequest req = new StringRequest(Request.Method.GET, url, future, future)
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(NetworkHeaders.CONTENT_TYPE, String.valueOf(NetworkHeaders.JSONRESPONSE));
                    headers.put(NetworkHeaders.EXT_DEVICEID, deviceGuid);
                    headers.put(NetworkHeaders.AUTHORIZATION, NetworkHeaders.AUTH_BEARER + " " + accessToken);
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(req);

            try {
                String response = future.get(10L, TimeUnit.SECONDS);
                if (null == response) {
                    Log.e(SYNCADTER_TAG, "response is null in user sync");
                    return null;
                }

                wareHouseBinList = Bin.binsFromJson(response);

            } catch (InterruptedException e) {
                APMLogger.getInstance().reportException(null, e);
                Log.e(SYNCADTER_TAG, "InterruptedException in user sync");
                Thread.currentThread().interrupt();
                return null;
            } catch (ExecutionException e) {
                APMLogger.getInstance().reportException(null, e);
                Log.e(SYNCADTER_TAG, "ExecutionException in user sync");
                return null;
            } catch (TimeoutException e) {
                APMLogger.getInstance().reportException(null, e);
                Log.e(SYNCADTER_TAG, "TimeoutException in user sync");
                return null;
            }
            Log.e(SYNCADTER_TAG, "fetched bin in background");
            return wareHouseBinList;
        } catch (IOException e) {
            APMLogger.getInstance().reportException(null, e);
            Log.e(SYNCADTER_TAG, e.getMessage());
        }
        return null;
    }
}
