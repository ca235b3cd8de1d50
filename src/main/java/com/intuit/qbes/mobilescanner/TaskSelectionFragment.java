/*
 * Shows the warehouse task-type menu (pick, receive, pack, express pack, cycle count) with
 * per-type task list counts read from the local database, and hands a tapped type to the host
 * activity through Callbacks. A manual refresh cancels background sync and fetches pick, pack and
 * receive tasks. The task response then starts a cycle count fetch, and each response stores
 * non-empty results, may start a user sync, and recounts. Background sync results arrive through
 * SyncReceiver, which is registered in onStart and unregistered in onPause or on its first
 * broadcast. The unpair-device dialog flag is saved in the instance bundle and the dialog is shown
 * again from onStart after recreation.
 */
package com.intuit.qbes.mobilescanner;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NavUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Dialogs.OutOfMemoryAPPExitDialog;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogs;
import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.SyncInfo;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.model.WareHouseUser;
import com.intuit.qbes.mobilescanner.networking.CyclecountSyncHandler;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;
import com.intuit.qbes.mobilescanner.networking.TaskSyncHandler;
import com.intuit.qbes.mobilescanner.networking.URLBuilderHelper;
import com.intuit.qbes.mobilescanner.networking.UserSyncHandler;
import com.intuit.qbes.mobilescanner.networking.VolleyRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to display the TaskTypes.
 */
public class TaskSelectionFragment extends BaseFragment implements View.OnClickListener,
        TaskSyncHandler.Callback, ServiceErrorDialogs.ServiceErrorDialogsCallbacks,
        CyclecountSyncHandler.Callback, UserSyncHandler.Callback {
    @BindView(R.id.countOfPicklists)
    protected TextView mCountOfPicklists;
    @BindView(R.id.countOfAssignedReceivelists)
    protected TextView mCountOfAssignedReceivelists;
    @BindView(R.id.countOfUnAssignedReceivelists)
    protected TextView mCountOfUnAssignedReceivelists;
    @BindView(R.id.countOfAssignedPacklists)
    protected TextView mCountOfAssignedPacklists;
    @BindView(R.id.countOfUnAssignedPacklists)
    protected TextView mCountOfUnAssignedPacklists;
    @BindView(R.id.pickTaskName)
    protected TextView mPickTaskName;
    @BindView(R.id.receiveTaskName)
    protected TextView mReceiveTaskName;
    @BindView(R.id.packTaskName)
    protected TextView mPackTaskName;
    @BindView(R.id.pickAssignedToMe)
    protected TextView mPickAssignedToMeText;
    @BindView(R.id.receiveAssignedToMe)
    protected TextView mReceiveAssignedToMeText;
    @BindView(R.id.receiveUnAssigned)
    protected TextView mReceiveUnAssignedText;
    @BindView(R.id.packAssignedToMe)
    protected TextView mPackAssignedToMeText;
    @BindView(R.id.packUnAssigned)
    protected TextView mPackUnAssignedText;

    @BindView(R.id.pickTask)
    protected CardView mPickTask;
    @BindView(R.id.receiveTask)
    protected CardView mReceiveTask;
    @BindView(R.id.packTask)
    protected CardView mPackTask;
    @BindView(R.id.cycleCountTask)
    protected CardView mCycleCountTask;
    @BindView(R.id.cycleCountTaskName)
    protected TextView mCycleCountTaskName;
    @BindView(R.id.countOfAssignedCycleCounts)
    protected TextView mCountOfAssignedCyclecount;
    @BindView(R.id.cycleCountAssignedToMe)
    protected TextView mCycleCountAssignedToMeText;
    @BindView(R.id.countOfUnAssignedCycleCounts)
    protected TextView mCountOfUnassignedCyclecount;
    @BindView(R.id.cycleCountUnAssigned)
    protected TextView mCycleCountUnAssignedText;
    @BindView(R.id.expressPackTask)
    protected CardView mExpressPackTask;
    @BindView(R.id.expressPackTaskName)
    protected TextView mExpressPackTaskName;
    @BindView(R.id.countOfAssignedExpressPacklists)
    protected TextView mCountOfAssignedExpressPacklists;
    @BindView(R.id.expressPackAssignedToMe)
    protected TextView mExpressPackAssignedToMeText;
    @BindView(R.id.countOfUnAssignedExpressPacklists)
    protected TextView mCountOfUnassignedExpressPacklists;
    @BindView(R.id.expressPackUnAssigned)
    protected TextView mExpressPackUnAssignedText;


    /**
     * Typefaces are cached in fields so onCreateView loads each from FontManager only once per
     * fragment instance, even when the view is rebuilt.
     */
    private Typeface mLightFont = null;
    private Typeface mBoldFont = null;
    private Callbacks mCallback;
    /**
     * Opened by refreshTask and kept up across both the task request and the cycle count request.
     * It is dismissed by the cycle count step of processResponse, or by refreshTask when company
     * details are missing.
     */
    private Dialog mSyncingTasklistProgressDialog;
    /**
     * Bundle key under which mUnpairDialogThrown is saved and restored.
     */
    private static final String UNPAIR_DIALOG_SHOWN = "UnpairDialog";


    /**
     * One builder instance is shared by the task, cycle count and user requests; each call sets
     * method, URL, headers, tag and callback again before build().
     */
    private VolleyRequestBuilder volleyRequestBuilder = new VolleyRequestBuilder();
    /**
     * Filled as a side effect of getLastSyncTime, so constructURL or constructURLForCyclecount
     * must run before a request passes this map to the builder; until then it is null.
     */
    private Map<String, String> mRequestHeader = null;
    /**
     * True while the device-unauthorized dialog is up. It is set in handleErrorMessage, cleared
     * when the user answers, saved across recreation, and read by checkForAnyDialogToRestore.
     */
    private boolean mUnpairDialogThrown = false;
    private SyncReceiver mSyncReceiver;
    /**
     * Set in onCreate when a saved bundle exists, then consumed once in onStart so the restore
     * check runs only after recreation.
     */
    private boolean mFragmentStored = false;
    /**
     * Selected warehouse user id, reloaded in refreshUI and used as the assignee filter for the
     * assigned-to-me counts.
     */
    private long mWareHouseUserId = 0;

    /**
     * Container Activity must implement this events.
     */
    public interface Callbacks {
        /**
         * Receives the task type of the tapped card; it is only called when the host activity
         * implements this interface.
         */
        void onClickOfTask(TASKTYPE type);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView = inflater.inflate(R.layout.select_task, container, false);
        // Binding must come before any use of the annotated views below, which are null until
        // then.
        ButterKnife.bind(this, rootView);
        // Each of the five task cards reports its clicks to onClick through the
        // InstrumentationCallbacks wrapper.
        InstrumentationCallbacks.setOnClickListenerCalled(mPickTask, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mReceiveTask, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mPackTask, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mCycleCountTask, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mExpressPackTask, this);
        // Font setup is best effort: any exception here is logged at DEBUG level and the view is
        // still returned, just without the custom typefaces.
        try {
            if (mLightFont == null) {
                mLightFont = FontManager.getLightFont(getContext());
            }
            if (mBoldFont == null) {
                mBoldFont = FontManager.getBoldFont(getContext());
            }

            getActivity().setTitle(R.string.SelectTaskTitle);
            Utilities.applyFontForToolbarTitle(getActivity(), mLightFont);

            mPickTaskName.setTypeface(mLightFont);
            mReceiveTaskName.setTypeface(mLightFont);
            mCycleCountTaskName.setTypeface(mLightFont);
            mPackTaskName.setTypeface(mLightFont);
            mExpressPackTaskName.setTypeface(mLightFont);
            // Count numbers use the bold face, while task names and captions use the light face.
            mCountOfAssignedReceivelists.setTypeface(mBoldFont);
            mCountOfUnAssignedReceivelists.setTypeface(mBoldFont);
            mCountOfAssignedPacklists.setTypeface(mBoldFont);
            mCountOfUnAssignedPacklists.setTypeface(mBoldFont);
            mCountOfPicklists.setTypeface(mBoldFont);

            mPickAssignedToMeText.setTypeface(mLightFont);
            mReceiveAssignedToMeText.setTypeface(mLightFont);
            mReceiveUnAssignedText.setTypeface(mLightFont);
            mPackAssignedToMeText.setTypeface(mLightFont);
            mPackUnAssignedText.setTypeface(mLightFont);
            mCycleCountAssignedToMeText.setTypeface(mLightFont);
            mCycleCountUnAssignedText.setTypeface(mLightFont);
            mCountOfAssignedCyclecount.setTypeface(mBoldFont);
            mCountOfUnassignedCyclecount.setTypeface(mBoldFont);
            mExpressPackAssignedToMeText.setTypeface(mLightFont);
            mExpressPackUnAssignedText.setTypeface(mLightFont);
            mCountOfAssignedExpressPacklists.setTypeface(mBoldFont);
            mCountOfUnassignedExpressPacklists.setTypeface(mBoldFont);

        } catch (Exception ex) {
            APMLogger.getInstance().logMessage(APMLogLevel.DEBUG, "Exception in applying font", null);
        }
        // Needed so onCreateOptionsMenu is invoked and the refresh action appears in the toolbar.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Counts are drawn from the database first, so stored data is on screen before any sync
        // finishes.
        refreshUI();
        // onPause nulls the receiver after unregistering it, so a new one is created each time the
        // fragment starts again.
        if (mSyncReceiver == null) {
            mSyncReceiver = new SyncReceiver();
        }
        registerReceiverWithSyncAdapter(mSyncReceiver, getContext());

        // Starts a background sync whose completion broadcast reaches the receiver registered just
        // above, which is why registration comes first.
        SyncUtils.TriggerRefresh(null);
        // Runs only on the first start after recreation from a saved bundle, then clears the flag
        // so later starts do not re-show dialogs.
        if (mFragmentStored) {
            mFragmentStored = false;
            checkForAnyDialogToRestore();
        }
    }

    /**
     * Check for errors to restore
     */
    public void checkForAnyDialogToRestore() {
        // Only the unpair dialog is restored; the other error dialogs are not shown again after
        // recreation.
        if (mUnpairDialogThrown) {
            handleErrorMessage(PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED);
        }
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement Callbacks, the cast fails, the stack trace is printed
            // and mCallback stays null, so onClick skips navigation.
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();

        } // If the container activity does not implement the callback interface, the error is only printed
    }

    public void onClick(View v) {
        // Each card first records its analytics event and then passes the matching TASKTYPE to the
        // host. The event is tracked even when no callback is set, and any other view id does
        // nothing.
        switch (v.getId()) {
            case R.id.pickTask:
                AnalyticsUtil.Track("WAREHOUSE_CLICKED_PICK");
                if (mCallback != null) {
                    mCallback.onClickOfTask(TASKTYPE.PICK);
                }
                break;
            case R.id.receiveTask:
                AnalyticsUtil.Track("WAREHOUSE_CLICKED_RECEIVE");
                if (mCallback != null) {
                    mCallback.onClickOfTask(TASKTYPE.RECEIVE);
                }
                break;
            case R.id.packTask:
                AnalyticsUtil.Track("WAREHOUSE_CLICKED_PACK");
                if (mCallback != null) {
                    mCallback.onClickOfTask(TASKTYPE.PACK);
                }
                break;
            case R.id.cycleCountTask:
                AnalyticsUtil.Track("WAREHOUSE_CLICKED_CYCLECOUNT");
                if (mCallback != null) {
                    mCallback.onClickOfTask(TASKTYPE.CYCLECOUNT);
                }
                break;
            case R.id.expressPackTask:
                AnalyticsUtil.Track("WAREHOUSE_CLICKED_EXPRESSPACK");
                if (mCallback != null) {
                    mCallback.onClickOfTask(TASKTYPE.EXPRESSPACK);
                }
                break;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Manual refresh starts the foreground task and cycle count fetch behind a progress
            // dialog.
            case R.id.refresh_task:
                refreshTask();
                break;
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                // CLEAR_TOP with SINGLE_TOP brings an existing parent activity instance forward
                // and removes the activities above it, rather than stacking a new copy of the
                // parent.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(getActivity(), upIntent);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        // Handled items return true so the event is not passed on to other handlers.
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If initialization reports failure, saved state is ignored and no dialog restore is
        // scheduled.
        if (!initialize()) {
            return;
        }
        if (savedInstanceState != null) {
            mFragmentStored = true;
            // Defaults to false when the key is absent from the bundle.
            mUnpairDialogThrown = savedInstanceState.getBoolean(UNPAIR_DIALOG_SHOWN);
        }
    }

    /**
     * Initializing values
     */
    private boolean initialize() {
        if (db == null) {
            db = new DatabaseHandler(getContext());
        }

        if (mSyncReceiver == null) {
            mSyncReceiver = new SyncReceiver();
        }
        // Reports whether both the database handler and the receiver are present after the lazy
        // creation above.
        return db != null && mSyncReceiver != null;
    }

    /**
     * Creating menu of refresh button.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list_picklist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Cancels the background sync and fetches tasks with a progress dialog, if refresh button is clicked.
     */
    private void refreshTask() {
        // Background sync is cancelled first so it does not run alongside the foreground fetch.
        SyncUtils.CancelSync();
        try {
            // Without company details no request is sent. A DeviceUnAuthorizedException routes to
            // device pairing instead.
            if (fetchCompanyDetails()) {
                mSyncingTasklistProgressDialog = showProgressDialog(getString(R.string.sync_tasks));
                // First step of the chain: onResponseTasks later calls fetchCyclecountTasks, and
                // the cycle count response closes the dialog.
                requestAndRegisterWithVolleyForResponse();
            } else {
                APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Company File details was not available during sync of picklist", null);
                dismissProgressDialog(mSyncingTasklistProgressDialog);
            }
        } catch (DeviceUnAuthorizedException ex) {
            throwDevicePairing();
        }
    }

    /**
     * Save fragment values.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The receiver may already have been unregistered by onPause or by its own onReceive;
            // unregisterReceiver then throws IllegalArgumentException, which is caught below.
            if (getContext() != null && mSyncReceiver != null) {
                getContext().unregisterReceiver(mSyncReceiver);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        if (outState != null) {
            // Persists whether the unpair dialog was up, so onCreate and onStart can show it
            // again.
            outState.putBoolean(UNPAIR_DIALOG_SHOWN, mUnpairDialogThrown);
        }
    }

    /**
     * Unregister receivers when the fragment is paused
     */
    public void onPause() {
        super.onPause();
        try {
            // Nulling after unregistering makes onStart build a fresh receiver. The catch covers a
            // receiver that already unregistered itself in onReceive.
            if (getContext() != null && mSyncReceiver != null) {
                getContext().unregisterReceiver(mSyncReceiver);
                mSyncReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void requestAndRegisterWithVolleyForResponse() {
        TaskSyncHandler taskSyncHandler = new TaskSyncHandler(this);
        // constructURL must be evaluated before the builder chain because it fills mRequestHeader,
        // which is used below. An empty URL sends no request.
        String urlToSync = constructURL();
        if (!TextUtils.isEmpty(urlToSync)) {
            // GET request tagged FetchTask; TaskSyncHandler delivers the result to
            // onResponseTasks.
            volleyRequestBuilder.method(Request.Method.GET).url(urlToSync).
                    bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestHeader(mRequestHeader).requestTag("FetchTask")
                    .callback(taskSyncHandler)
                    .build().startRequest();
        }
    }

    /**
     * Retrieves last sync time stored in DB.
     */
    private String getLastSyncTime(SyncType type) {
        String lastSyncTime = null;
        SyncInfo info = null;
        try {
            // Besides reading the stored time, this sets mRequestHeader from the company details,
            // and the callers' requests depend on it. Without company details the user is sent to
            // the main activity and null is returned. An unauthorized device starts pairing and
            // also yields null.
            if (fetchCompanyDetails()) {
                info = db.getSyncInfo(companyFileDetails.getRealmID(), type);
                mRequestHeader = Utilities.getRequestHeader(companyFileDetails);
            } else {
                gotoMainActivity();
            }
        } catch (DeviceUnAuthorizedException ex) {
            throwDevicePairing();
        }
        // No stored SyncInfo yields null, which is passed on to the URL builder as the last sync
        // time.
        if (info != null) {
            lastSyncTime = info.getLastSyncTime();
        }
        return lastSyncTime;
    }


    /**
     * Constructs URL
     *
     * @return URL
     */
    public String constructURL() {
        // Pick, pack and receive tasks share the PickPackReceiveTasks sync time.
        String lastSyncTime = getLastSyncTime(SyncType.PickPackReceiveTasks);
        return URLBuilderHelper.constructURLForTask(companyFileDetails.getRealmID(), lastSyncTime);

    }


    /**
     * Constructs URL for cyclecount
     *
     * @return URL
     */
    public String constructURLForCyclecount(String syncTime) {
        String lastSyncTime = null;

        // The stored cycle count time is read only when syncTime is null. With a non-null
        // syncTime, lastSyncTime stays null and only syncTime goes to the URL builder. Example:
        // fetchCyclecountTasks passes null, so the stored CycleCountTasks time is looked up, which
        // also refreshes mRequestHeader.
        if (syncTime == null) {
            lastSyncTime = getLastSyncTime(SyncType.CycleCountTasks);
        }
        return URLBuilderHelper.constructURLForCyclecount(companyFileDetails.getRealmID(), lastSyncTime, syncTime);

    }

    /**
     * Fetches and set Count of each user list for correspondingTask Type.
     */
    private void refreshUI() {
        try {
            if (fetchCompanyDetails()) {
                // The selected user id filters the assigned counts. Unassigned counts use assignee
                // 0 for receive, pack and express pack, and Constants.UNASSIGNED_ASSIGNEEID for
                // cycle count. Pick lists show only an assigned count.
                mWareHouseUserId  = companyFileDetails.getSelectedUserId();
                int countOfPicklists = db.getCountOfTasklist(TASKTYPE.PICK.getCode(), companyFileDetails.getRealmID(), mWareHouseUserId);
                int countOfAssignedReceivelists = db.getCountOfTasklist(TASKTYPE.RECEIVE.getCode(), companyFileDetails.getRealmID(), mWareHouseUserId);
                int countOfUnAssignedReceivelists = db.getCountOfTasklist(TASKTYPE.RECEIVE.getCode(), companyFileDetails.getRealmID(),0);
                int countOfAssignedPacklists = db.getCountOfTasklist(TASKTYPE.PACK.getCode(), companyFileDetails.getRealmID(),mWareHouseUserId);
                int countOfUnAssignedPacklists = db.getCountOfTasklist(TASKTYPE.PACK.getCode(), companyFileDetails.getRealmID(),0);
                int countOfAssignedExpressPacklists = db.getCountOfTasklist(TASKTYPE.EXPRESSPACK.getCode(), companyFileDetails.getRealmID(),mWareHouseUserId);
                int countOfUnAssignedExpressPacklists = db.getCountOfTasklist(TASKTYPE.EXPRESSPACK.getCode(), companyFileDetails.getRealmID(),0);
                mCountOfPicklists.setText(String.valueOf(countOfPicklists));
                mCountOfAssignedReceivelists.setText(String.valueOf(countOfAssignedReceivelists));
                mCountOfUnAssignedReceivelists.setText(String.valueOf(countOfUnAssignedReceivelists));
                mCountOfAssignedPacklists.setText(String.valueOf(countOfAssignedPacklists));
                mCountOfUnAssignedPacklists.setText(String.valueOf(countOfUnAssignedPacklists));
                mCountOfAssignedExpressPacklists.setText(String.valueOf(countOfAssignedExpressPacklists));
                mCountOfUnassignedExpressPacklists.setText(String.valueOf(countOfUnAssignedExpressPacklists));
                int cyclecountAssignedCount = db.getCountOfTasklist(TASKTYPE.CYCLECOUNT.getCode(), companyFileDetails.getRealmID(), mWareHouseUserId);
                mCountOfAssignedCyclecount.setText(String.valueOf(cyclecountAssignedCount));
                int cyclecountUnassignedCount = db.getCountOfTasklist(TASKTYPE.CYCLECOUNT.getCode(), companyFileDetails.getRealmID(), Constants.UNASSIGNED_ASSIGNEEID);
                mCountOfUnassignedCyclecount.setText(String.valueOf(cyclecountUnassignedCount));
            } else {
                // Missing company details send the user back to the main activity and leave the
                // displayed counts unchanged.
                gotoMainActivity();
            }
        }
        catch (DeviceUnAuthorizedException ex){
            // An unauthorized device starts pairing and leaves the counts unchanged.
            throwDevicePairing();
        }
    }

    /**
     * Process service response for tasks
     */
    private void processResponse(PrcErrorMessage msg, List<Task> taskList, String syncTime, SyncType syncType, boolean isCycleCountFlow) {
        // Errors show a dialog through handleErrorMessage. In the cycle count flow the progress
        // dialog is closed before the error dialog opens.
        if (msg != null) {
            if (isCycleCountFlow) {
                dismissProgressDialog(mSyncingTasklistProgressDialog);
            }
            handleErrorMessage(msg);
        } else {
            try {
                if (fetchCompanyDetails()) {
                    // Updating list information for selected company file.
                    boolean refresh = false;
                    // Only a non-empty list is written; an empty or null list leaves the database
                    // and counts as they are. Example: a response with 3 tasks stores them with
                    // the given syncTime and syncType, may start a user sync, then recounts.
                    if (taskList != null && (taskList.size() > 0)) {
                        Task.updateDevice(realmID, taskList, getContext(), syncTime, syncType);
                        // Checking whether sync required for users or not
                        if (db.userSyncRequired(taskList, realmID)) {
                            initiateUserSync();
                        }
                        //Refresh task feed only if the list has values
                        refresh = true;
                    }

                    if (refresh) {
                        refreshUI();
                    }
                } else{
                    APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Company File details was not available during sync of picklist", null);
                }

            } catch (DeviceUnAuthorizedException ex) {
                // Here an unauthorized device is only reported. This differs from refreshUI and
                // getLastSyncTime, which start pairing.
                APMLogger.getInstance().reportException(null, ex);
            } finally {
                // The finally block closes the dialog after the cycle count step even when storing
                // throws, which ends the refresh begun in refreshTask.
                if (isCycleCountFlow) {
                    dismissProgressDialog(mSyncingTasklistProgressDialog);
                }
            }
        }
    }

    /**
     * Initiates user sync. Is a background call/no feedback for sync after user info received.
     */
    private void initiateUserSync() {
        UserSyncHandler userSyncHandler = new UserSyncHandler(this);
        // The realm id for the URL comes from db.getDetails() and is read before company details
        // are checked.
        String urlToSync = URLBuilderHelper.constructURLForUser(db.getDetails().getRealmID());
        Map<String, String> requestHeaderMap = new HashMap<>();
        try {
            if (fetchCompanyDetails()) {
                // The device GUID is the only header. Without company details the map stays empty,
                // and the request is still sent if the URL is non-empty.
                requestHeaderMap.put(NetworkHeaders.EXT_DEVICEID, companyFileDetails.getDeviceGUID());
            } else {
                gotoMainActivity();
            }
        } catch (DeviceUnAuthorizedException exObj) {
            APMLogger.getInstance().reportException(null, exObj);
            throwDevicePairing();
        }

        if (!TextUtils.isEmpty(urlToSync)) {
            // Tagged FETCHUSER; UserSyncHandler returns the result to onResponseUsers.
            volleyRequestBuilder.method(Request.Method.GET).url(urlToSync).
                    bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .requestHeader(requestHeaderMap).
                    requestTag("FETCHUSER").encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .callback(userSyncHandler)
                    .build().startRequest();
        }
    }

    /**
     * Data handling after response for users API
     */
    public void onResponseUsers(PrcErrorMessage msg, Map<String, String> syncTime, List<WareHouseUser> userList) {
        try {
            // Users are stored only for a non-empty list, tagged with the USERTAG_HEADER value
            // when response headers are present. msg is not checked, and any failure is reported
            // rather than shown.
            if (userList != null && (userList.size() > 0)) {
                WareHouseUser.updateUsersForCompanyFile(userList, companyFileDetails.getRealmID(), getContext(), syncTime != null ? syncTime.get(NetworkHeaders.USERTAG_HEADER) : null);
            }
        } catch (Exception ex) {
            APMLogger.getInstance().reportException(null, ex);
        }
    }

    @Override
    public void onResponseTasks(PrcErrorMessage msg, Map<String, String> syncTime,
                                List<Task> taskList) {
        // The sync time is read from SYNCTIME_HEADER only when the header map is non-empty;
        // otherwise it is null. The cycle count fetch follows even after an error, so the progress
        // dialog is always closed by that later step.
        processResponse(msg, taskList,
                syncTime != null && syncTime.size() > 0 ? syncTime.get(NetworkHeaders.SYNCTIME_HEADER) : null, NetworkHeaders.DEFAULTSYNCTYPE, false);
        fetchCyclecountTasks();
    }

    public void fetchCyclecountTasks() {
        // Passing null makes constructURLForCyclecount read the stored cycle count time and
        // refresh mRequestHeader before the header is used below.
        CyclecountSyncHandler cyclecountSyncHandler = new CyclecountSyncHandler(this);
        String urlToSync = constructURLForCyclecount(null);
        if (!TextUtils.isEmpty(urlToSync)) {
            volleyRequestBuilder.method(Request.Method.GET).url(urlToSync).
                    bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestHeader(mRequestHeader).requestTag("FetchTask")
                    .callback(cyclecountSyncHandler)
                    .build().startRequest();
        }
    }

    @Override
    public void onCycleCountResponseTasks(PrcErrorMessage msg, List<Task> taskList, String syncTime) {
        // Cycle count results take the same path as tasks, with isCycleCountFlow true so the
        // progress dialog gets closed.
        processResponse(msg, taskList, syncTime, SyncType.CycleCountTasks, true);
    }


    /**
     * Error handling
     */

    public void handleErrorMessage(PrcErrorMessage msg) {
        // Each of the four handled errors maps to one dialog type and message, and any other value
        // shows nothing. The unpair case also sets mUnpairDialogThrown so the dialog can be
        // restored.
        ServiceErrorDialogs dialogs = new ServiceErrorDialogs(getContext(), this);
        if (msg == PrcErrorMessage.NO_INTERNET) {
            dialogs.dialogType(ServiceErrorDialogTypes.NO_INTERNET).showErrorDialog(getString(R.string.ConErrorMsg1));
        } else if (msg == PrcErrorMessage.SERVER_ISSUE) {
            dialogs.dialogType(ServiceErrorDialogTypes.SERVER_ERROR).showErrorDialog(getString(R.string.serverIssue));
        } else if (msg == PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED) {
            mUnpairDialogThrown = true;
            dialogs.dialogType(ServiceErrorDialogTypes.UNAUTHORIZED).showErrorDialog(getString(R.string.unpairDevice));
        } else if (msg == PrcErrorMessage.OUT_OF_MEMORY_ERROR) {
            // Out of memory records a metric of 1 and shows an exit dialog. If that step itself
            // runs out of memory, the process exits with status 0.
            try {
                APMLogger.getInstance().addCustomMetrics(getString(R.string.OutOfMemory), 1L);
                new OutOfMemoryAPPExitDialog().showDialogInUIThread(getContext());
            } catch (OutOfMemoryError error) {
                System.exit(0);
            }
        }
    }

    @Override
    public void onDeviceUnPairDialogUserResponse() {
        // The flag is cleared first so a later restore does not show the dialog again, then
        // pairing starts.
        mUnpairDialogThrown = false;
        throwDevicePairing();
    }

    /**
     * Answering the stale-data dialog triggers nothing on this screen.
     */
    @Override
    public void onStaleDataDialogUserResponse() {
    }

    /**
     * Listens for sync completion broadcasts. Each instance handles a single broadcast because it
     * unregisters itself when one arrives.
     */
    public class SyncReceiver extends BroadcastReceiver {
        public SyncReceiver() {
        }

        public void onReceive(Context context, Intent intent) {

            APMLogger.getInstance().logMessage(APMLogLevel.INFO, "SyncReceiver - TaskSelectionFragment", null);
            // Unregisters itself so later broadcasts are ignored until onStart registers a
            // receiver again; this is skipped when the fragment has no context.
            if(getContext() != null) {
                getContext().unregisterReceiver(this);
            }

            // Counts are reloaded only when the broadcast carries NEW_TASK_FOUND set to true; a
            // missing extra counts as false.
            if (intent.getBooleanExtra("NEW_TASK_FOUND",false)){
                APMLogger.getInstance().logMessage(APMLogLevel.INFO,"refreshing ui - new Task found",null);
                refreshUI();
            }
            else {
                APMLogger.getInstance().logMessage(APMLogLevel.INFO,"not refreshing ui - no new task found",null);
            }

        }
    }

}
