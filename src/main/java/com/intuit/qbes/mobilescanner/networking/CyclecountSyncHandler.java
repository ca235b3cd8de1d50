/*
 * Downloads cycle-count tasks page by page and reports the combined list once. Each page response
 * is appended to tasks. While the page reports remaining items, getRemainingTasks sends a request
 * for the next cursor with this same object as the callback, so the next page re-enters
 * onResponse. After the final page, lastSyncTime is taken from the last task's modified timestamp
 * and the client is notified. The error message, task list, cursor and sync time are kept on the
 * instance across page callbacks. A parse failure or memory exhaustion nulls the list before the
 * client is notified.
 */
package com.intuit.qbes.mobilescanner.networking;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.SyncInfo;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.model.TaskPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CyclecountSyncHandler implements VolleyRequestHandler.Callback {
    protected PrcErrorMessage prcErrorMessage;
    protected List<Task> tasks;
    protected String nextCursor;
    protected TaskPage taskPage;
    protected Callback mClient;
    protected String lastSyncTime = null;
    public static final String cycleCountSortBy = "1";
    public static final String cycleCountBatchSize = "100";
    public static final String cycleCountSortDirection = "ASC";

    public interface Callback {
        void onCycleCountResponseTasks(final PrcErrorMessage message, final List<Task> tasks, final String lastSyncTime);
    }

    public CyclecountSyncHandler(Callback client){
        // Starts empty so the first page can be appended without a null check.
        this.tasks = new ArrayList<>();
        this.mClient = client;
    }
    @Override
    public void onResponse(String response) {
        try {
            // A null page means the body could not be parsed.
            this.taskPage = TaskPage.taskPageFromJSON(response);
            // An unparseable page drops the list and notifies the client.
            if(taskPage == null){
                tasks = null;
                notifyClient();
                return;
            }
            tasks.addAll(Arrays.asList(taskPage.getTasks()));
            // Example: a first page of 100 tasks with 250 remaining requests the next page; pages
            // keep appending until one reports 0 remaining, at which point tasks would hold 350.
            if (taskPage.getRemaining() > 0) {
                this.nextCursor = this.taskPage.getNextCursor();
                getRemainingTasks();
                this.taskPage = null;
            } else {
                // An empty final list is notified too.
                if (tasks != null && tasks.size() > 0 ){

                    // Only the list's last task supplies the timestamp; if it or its timestamp is
                    // null, lastSyncTime stays null.
                    int index = tasks.size() - 1;
                    if(tasks.get(index) != null && tasks.get(index).getModifiedTimestamp() != null) {
                        this.lastSyncTime = DateFormat.format(NetworkHeaders.DATEFORMAT, tasks.get(index).getModifiedTimestamp()).toString();
                    }

                }
                notifyClient();
            }
        } catch (OutOfMemoryError ex){
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; this path
            // alone also sets a specific message.
            prcErrorMessage = PrcErrorMessage.OUT_OF_MEMORY_ERROR;
            this.tasks = null;
            notifyClient();
        } catch (Exception ex){
            this.tasks = null;
            notifyClient();
        }
    }

    @Override
    public void onResponseHeader(NetworkResponse response){}

    @Override
    public void onErrorResponse(VolleyError error) {
        // Tasks gathered from earlier pages are not cleared here, so the client receives those
        // pages together with the error.
        prcErrorMessage = Utilities.parseVolleyError(error);
        notifyClient();
    }

    protected void notifyClient(){
        if( mClient != null){
            mClient.onCycleCountResponseTasks(prcErrorMessage, tasks, lastSyncTime);
        }
    }

    protected void getRemainingTasks(){
        DatabaseHandler databaseHandler = new DatabaseHandler(AppController.getInstance().getApplicationContext());
        CompanyFileDetails companyFileDetails = databaseHandler.getDetails();
        // Builds the request headers from the stored company file details.
        Map<String, String> headers = Utilities.getRequestHeader(companyFileDetails);
        String syncTime = null;
        // The stored last sync time is only looked up when there is no cursor. When a cursor
        // exists, syncTime stays null and the cursor alone selects the page.
        if(nextCursor ==null && companyFileDetails != null){
            //first page, so start from the stored last sync time
            SyncInfo syncinfo = null;
            try {
                syncinfo =  databaseHandler.getSyncInfo(companyFileDetails.getRealmID(), SyncType.CycleCountTasks);
                headers =  Utilities.getRequestHeader(companyFileDetails);
            } catch (DeviceUnAuthorizedException e) {
                APMLogger.getInstance().reportException(null, e);
            }
            if (syncinfo != null) {
                syncTime = syncinfo.getLastSyncTime();
            }
        }

        VolleyRequestBuilder volleyRequestBuilder = new VolleyRequestBuilder();
        // Returning here sends no request and notifies nobody, so the client gets no callback for
        // this sync.
        if (companyFileDetails == null){
            // realm id is missing; nothing to request
            return;
        }

        String url = URLBuilderHelper.constructURLForCyclecount(companyFileDetails.getRealmID(), syncTime, nextCursor);
        if (TextUtils.isEmpty(url)){
            //no URL, nothing to request
            return;
        }
        // Because callback(this) is used, the page response comes back to this object's
        // onResponse, and the accumulated state carries over.
        volleyRequestBuilder.method(Request.Method.GET)
                .url(url)
                .bodyContentType(AppController.getInstance().getApplicationContext().getString(R.string.auth_config_content_type_json))
                .encodingToUse(AppController.getInstance().getApplicationContext().getString(R.string.auth_config_encoding_to_use))
                .requestHeader(headers)
                .requestTag("FetchTask")
                .callback(this)
                .build()
                .startRequest();
    }
}
