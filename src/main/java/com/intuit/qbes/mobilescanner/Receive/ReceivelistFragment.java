/*
 * Shows the receive tasks stored in the local database for one warehouse user. When that user id
 * equals Constants.UNASSIGNED_ASSIGNEEID, it shows the unassigned pool instead. Two sources
 * refresh it: a one-shot sync broadcast caught by SyncReceiver, and an on-demand Volley GET
 * started by refreshTask. Each reload, in onStart or refreshUI, queries the database and rebuilds
 * the adapter, the site spinner and the tab count. The search box and the site spinner both write
 * into one shared mTaskFilterCriteria, which the adapter applies. Tapping a task in the unassigned
 * tab asks for confirmation, posts the task with the current user as assignee, then opens it
 * through the host activity's callbacks.
 */
package com.intuit.qbes.mobilescanner.Receive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.intuit.qbes.mobilescanner.BaseFragment;
import com.intuit.qbes.mobilescanner.Constants;
import com.intuit.qbes.mobilescanner.CustomControls.CustomArrayAdapter;
import com.intuit.qbes.mobilescanner.CustomControls.SpinnerPlus;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.Dialogs.OutOfMemoryAPPExitDialog;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogs;
import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.Filter.TaskFilterCriteria;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.SyncUtils;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.Bin;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.SyncInfo;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.networking.AppController;
import com.intuit.qbes.mobilescanner.networking.BinSyncHandler;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;
import com.intuit.qbes.mobilescanner.networking.TaskCompleteHandler;
import com.intuit.qbes.mobilescanner.networking.TaskSyncHandler;
import com.intuit.qbes.mobilescanner.networking.URLBuilderHelper;
import com.intuit.qbes.mobilescanner.networking.VolleyRequestBuilder;
import com.intuit.qbes.mobilescanner.task.TasklistActivity;
import com.intuit.qbes.mobilescanner.task.TasklistFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own adapter callback, click listener, text watcher and network callback target.
 * Every network response, click and keystroke therefore lands in a method of this class and works
 * on the same fields.
 */
public class ReceivelistFragment extends BaseFragment implements ReceivelistAdapter.AdapterCallback, View.OnClickListener, TaskSyncHandler.Callback, TaskCompleteHandler.Callback, TextWatcher, BinSyncHandler.Callback, ServiceErrorDialogs.ServiceErrorDialogsCallbacks, TasklistFragment {
    /**
     * Tab ids passed to Callbacks.updateTabView. getTabID maps user id 0 to UNASSIGNED_TAB_ID and
     * any other id to ASSIGNED_TAB_ID.
     */
    public static final int ASSIGNED_TAB_ID = 0;
    public static final int UNASSIGNED_TAB_ID = 1;
    /**
     * Bundle key under which newInstance stores the user id and onCreate reads it back.
     */
    private static final String PARAM_RECEIVERID = "ReceiverId";
    private static final String LOG_TAG = "ReceivelistFragment";
    private List<Task> mReceiveList;
    private RecyclerView mRecyclerView;
    private TextView mSuggestionView;
    private TextView mNoReceiveList;
    private Typeface mLightFont;
    private Typeface mBoldFont;
    private ReceivelistAdapter mAdapter = null;
    private SyncReceiver mSyncReceiver = null;
    private VolleyRequestBuilder volleyRequestBuilder = new VolleyRequestBuilder();
    /**
     * The task picked in the unassigned tab. onClickCallback sets it; the assign request posts it;
     * onResponseTaskComplete saves it; switchToTaskDetail opens it.
     */
    private Task selectedUnAssignedReceivelist = null;
    /**
     * Filled by constructURL as a side effect. The task sync request reads it, so constructURL
     * must run before that request is built.
     */
    private Map<String, String> mRequestHeader = null;
    /**
     * Volley request tags. onStop cancels all three so their responses are not delivered after the
     * fragment stops.
     */
    private String FetchTaskTag = "FetchTaskTag";
    private String UpdateTaskTag = "UpdateTaskTag";
    private String FetchBinTag="FetchBins";
    /**
     * One progress dialog shared by the manual sync and the assign flow. Whichever request is
     * running replaces it, and its response handler dismisses it.
     */
    private Dialog mSyncingTasklistProgressDialog;
    private Callbacks mCallbacks;
    /**
     * Handed to the database query on every reload and read afterwards by getSiteList. Its values
     * become the spinner's site entries.
     */
    private LongSparseArray<String> mSiteMap;
    /**
     * Single filter object shared by the search box and the site spinner. Each writes its own
     * parts, so a site chosen earlier stays in it while text is typed.
     */
    private TaskFilterCriteria mTaskFilterCriteria;
    private ImageView mClearSearchView;
    private TextView mSearchView;
    private ImageView mSearchIcon;
    private SpinnerPlus mSiteSpinner;
    private CustomArrayAdapter mSiteSpinnerAdapter;
    private Button mRefreshButton;
    private ImageView mNoInventoryImageView;
    /**
     * SharedPreferences keys that keep the last chosen site separately for the unassigned and
     * assigned tabs.
     */
    private String PREFERENCE_UNASSIGNEDTAB_SELECTEDSITE = "UNASSIGNED_SELECTED_SITE";
    private String PREFERENCE_ASSIGNEDTAB_SELECTEDSITE = "ASSIGNED_SELECTED_SITE";

    private TasklistActivity tasklistActivity;
    /**
     * reference to the Dialog to Show Assigning Receivelist from unassigned tab to myself
     */
    private ErrorAndWarningHandler assignReceivelistConfirmationDialog;
    /**
     * Set when the adapter reports no match. The next text change uses it to bring the list views
     * back before filtering again.
     */
    private boolean mNoItemFoundInSearch = false;
    /**
     * True from the "Yes" click until the task-complete response. Only while it is set does that
     * response copy the returned sync token into the local task and save it.
     */
    private boolean mSyncInitiated = false;
    /**
     * Zero until onCreate reads the argument. It decides the tab everywhere: getTabID,
     * showNullState and the unassigned checks.
     */
    private long mWareHouseUserId = 0;
    /**
     * Set only when the stale-data dialog is raised, so onStaleDataDialogUserResponse resyncs once
     * per such dialog.
     */
    private boolean mStaleDataDialogThrown = false;

    public ReceivelistFragment() {

    }

    /**
     * The user id must be passed this way, because onCreate reads it from the arguments. For the
     * unassigned tab it is Constants.UNASSIGNED_ASSIGNEEID.
     */
    public static ReceivelistFragment newInstance(long userId) {
        ReceivelistFragment fragment = new ReceivelistFragment();
        Bundle args = new Bundle();
        args.putLong(PARAM_RECEIVERID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initialize()) {
            return;
        }
        try {
            if (fetchCompanyDetails()) {
                // A missing argument bundle is logged, and onCreate returns before the options
                // menu is enabled.
                if (getArguments() == null) {
                    APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "getArguments() is NULL ", null);
                    return;
                }
                mWareHouseUserId = getArguments().getLong(PARAM_RECEIVERID);
            }
        } catch (DeviceUnAuthorizedException e) {
            throwDevicePairing();
        }
        this.setHasOptionsMenu(true);
    }

    /**
     * Creates the database handle and broadcast receiver only when absent, so repeated calls keep
     * existing instances. It also rebuilds fonts, an empty site map and a fresh filter criteria.
     * Returns false only if either of the first two is still null after creation.
     */
    private boolean initialize() {
        if(db==null){
            db = new DatabaseHandler(getContext());
        }
        if (mSyncReceiver == null) {
            mSyncReceiver = new SyncReceiver();
        }
        if (db == null || mSyncReceiver == null) {
            return false;
        }
        mLightFont = FontManager.getLightFont(getContext());
        mBoldFont = FontManager.getBoldFont(getContext());
        mSiteMap = new LongSparseArray<String>();
        mTaskFilterCriteria = new TaskFilterCriteria();
        mTaskFilterCriteria.setContext(getContext());
        return true;
    }

    /**
     * One-shot receiver: it unregisters itself on the first broadcast, and onStart registers a new
     * one each time. A broadcast whose new-task extra is true marks the activity and reloads the
     * list; any other broadcast is only logged.
     */
    public class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the fragment is detached getContext() is null, so unregistering is skipped
            // then.
            if (getContext() != null) {
                getContext().unregisterReceiver(this);
            }

            if (intent.getBooleanExtra(getString(R.string.new_task_found), false)) {
                APMLogger.getInstance().logMessage(APMLogLevel.INFO, "refreshing ui - new Task found", null);
                if (tasklistActivity != null) {
                    tasklistActivity.SetAnyNewTaskAvailable(true);
                }
                refreshUI();
            } else {
                APMLogger.getInstance().logMessage(APMLogLevel.INFO, "not refreshing ui - no new task found", null);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View reciveListView = inflater.inflate(R.layout.fragment_receivelist, container, false);
        setUpControlListenerForFragment(reciveListView);
        showControlsBasedOnSelectedTab();
        if (mRecyclerView != null) {

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setHasFixedSize(true);

        }
        return reciveListView;
    }

    /**
     * The database query is the only code here that receives this map, and the spinner is built
     * from it afterwards. Clearing it before each query keeps sites from an earlier load out of
     * the spinner.
     */
    private void resetSiteMap() {

        if (mSiteMap == null) {
            mSiteMap = new LongSparseArray<String>();
        } else {
            mSiteMap.clear();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_list_picklist, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (!fetchCompanyDetails()) {
                APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Company File details was not available during onStart", null);
                return;
            }
        } catch (DeviceUnAuthorizedException e) {
            throwDevicePairing();
        }
        // Stays 0 when the query returns null or nothing, so the tab then reports zero tasks.
        int count = 0;
        resetSiteMap();
        mReceiveList = db.allTasksWithLineitemCount(TASKTYPE.RECEIVE.getCode(), companyFileDetails.getRealmID(), mWareHouseUserId, mSiteMap);
        if (mReceiveList == null || mReceiveList.size() == 0) {
            showNullState(mWareHouseUserId, true);
        } else {
            count = mReceiveList.size();
            mAdapter = new ReceivelistAdapter(mReceiveList, this, FontManager.getLightFont(getContext()));
            if (mAdapter != null) {
                mRecyclerView.setAdapter(mAdapter);
            }
            showReceivelist();
            initializeSpinner();
        }
        updateTabView(mWareHouseUserId, count);
        // onPause drops the receiver after unregistering it, so a new instance is needed here on
        // every restart.
        if (mSyncReceiver == null) {
            mSyncReceiver = new SyncReceiver();
        }
        registerReceiverWithSyncAdapter(mSyncReceiver, getContext());
        // Requested only after the receiver above is registered, so a broadcast produced by this
        // sync can reach it.
        SyncUtils.TriggerRefresh(TASKTYPE.RECEIVE);
        applyCustomFonts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (Callbacks) context;
            tasklistActivity = (TasklistActivity) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getContext() != null && mSyncReceiver != null) {
                unregisterReceiver(mSyncReceiver, getContext());
                mSyncReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Clearing mCallbacks means network responses that arrive after detach no longer call into
        // the old activity; the null checks at each use rely on this.
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().getRequestQueue().cancelAll(this.FetchTaskTag);
            AppController.getInstance().getRequestQueue().cancelAll(this.UpdateTaskTag);
            AppController.getInstance().getRequestQueue().cancelAll(this.FetchBinTag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                getActivity().setResult(2);
                getActivity().finish();
                break;
            case R.id.refresh_task:
                refreshTask();
                break;
        }
        return true;
    }

    @Override
    public void onClickCallback(Task receivelistLocal) { // unassignedtab
        if (mCallbacks != null) {
            if (mWareHouseUserId == Constants.UNASSIGNED_ASSIGNEEID) {
                showAssignReceivelistToYourselfDialog();
                selectedUnAssignedReceivelist = receivelistLocal;
            } else {
                mCallbacks.onReceiveSelected(receivelistLocal);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_button:
                refreshTask();
                break;

            case R.id.clear_receivelist_searchtext:
                clearSearchText();
                break;

            //Receivelist Assign to myself Dialog Control
            case R.id.confirmationYes:
                // Set before the request starts, so onResponseTaskComplete knows the response
                // belongs to this assignment.
                mSyncInitiated = true;
                assignReceivelistConfirmationDialog.dismissDialog();
                showAssigningTaskToMyselfDialog();
                assignReceivelist();
                break;

            case R.id.confirmationNo:
                assignReceivelistConfirmationDialog.dismissDialog();
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence aText, int start, int lengthBefore, int lengthAfter) {
        if (mNoItemFoundInSearch) {
            showReceivelist();
            mNoItemFoundInSearch = false;
        }

        if (aText != null) {
            // With no adapter, meaning the list was empty, typing changes nothing beyond restoring
            // the views.
            if (mAdapter == null) {
                return;
            }
            String searchTextString = aText.toString();
            if (!TextUtils.isEmpty(searchTextString) && mClearSearchView.getVisibility() == View.GONE) {
                mClearSearchView.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(searchTextString) && mClearSearchView.getVisibility() == View.VISIBLE) {
                mClearSearchView.setVisibility(View.GONE);
            }
            mTaskFilterCriteria.setSearchCriteria(TaskFilterCriteria.SEARCHCRITERIA.GENERIC_SEARCH);
            mTaskFilterCriteria.setSringToSearch(aText.toString());
            mAdapter.filterDatasetByUserOption(mTaskFilterCriteria);
        }

    }

    @Override
    public void onResponseTasks(PrcErrorMessage myPrcErrMsg, Map<String, String> aHeaderMap, List<Task> tasks) {
        boolean isTaskToRefresh = false;
        if (myPrcErrMsg != null) {
            dismissProgressDialog(mSyncingTasklistProgressDialog);
            handleErrorMessage(myPrcErrMsg);
        } else {
            //getting companyFileDetails which would be used to check the (realm id) i.e Desktop talking to device.
            if (!fetchCompanyDetails()) {
                APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Company File details was not available during sync of picklist", null);
                return;
            }
            if (tasks != null && tasks.size() > 0 && aHeaderMap != null && aHeaderMap.size() > 0) {
                isTaskToRefresh = true;
                // Stores the tasks together with the server's sync-time header value and the
                // default sync type.
                Task.updateDevice(realmID, tasks, getContext(), aHeaderMap.get(NetworkHeaders.SYNCTIME_HEADER),NetworkHeaders.DEFAULTSYNCTYPE);

                // Compares the bin tag header with the stored one and may start a separate bin
                // download; the returned flag is not used here.
                checkIfBinNeedsToBeSynced(aHeaderMap);
                if(tasklistActivity!=null){
                    tasklistActivity.SetAnyNewTaskAvailable(true);
                }

            }

            if (isTaskToRefresh) {
                refreshUI();
            }

            dismissProgressDialog(mSyncingTasklistProgressDialog);
        }
    }

    @Override
    public void onResponseTaskComplete(PrcErrorMessage myPrcErrMsg, Map<String, String> aHeaderMap, Task task) {
        dismissProgressDialog(mSyncingTasklistProgressDialog);

        if (myPrcErrMsg != null) {
            handleErrorMessage(myPrcErrMsg);
        } else {
            if (mSyncInitiated) {
                if (task != null) {
                    // Copies the server's new sync token into the local task before saving it, so
                    // the local copy matches the server version.
                    selectedUnAssignedReceivelist.setSyncToken(task.getSyncToken());
                    db.addTaskInBatch(selectedUnAssignedReceivelist, false, null, null, null);
                }
                mSyncInitiated = false;
            }
            if (getActivity() != null) {
                // Returns orientation control to the system before the detail screen is opened.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            switchToTaskDetail();

        }
    }

    @Override
    public void onShowNoResultFoundForSearch(String searchText) {
        mNoItemFoundInSearch = true;
        String searchStringWithTag = String.format("%s%s%s", " '", searchText, "'");
        searchText = String.format("%s%s",getString(R.string.no_result_found), searchStringWithTag);
        showNullState(searchText, false);
    }

    /**
     * Implemented by the host activity. updateTabView receives a tab id (0 or 1) from getTabID
     * plus the task count for that tab.
     */
    public static interface Callbacks {

        public void onReceiveSelected(Task task);

        public void updateTabView(int tabToUpdate, int taskListCount);

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Overwrites all three parts of the shared criteria. The spinner listener passes an empty
     * search string here, and the text is re-applied afterwards.
     */
    private void updateFilterCriteria(TaskFilterCriteria.SEARCHCRITERIA aSearchCriteria, String aSearhStringToUse, String aSiteName) {
        if (mTaskFilterCriteria == null) {
            return;
        }
        mTaskFilterCriteria.setSearchCriteria(aSearchCriteria);
        mTaskFilterCriteria.setSiteName(aSiteName);
        mTaskFilterCriteria.setSringToSearch(aSearhStringToUse);
    }

    /**
     * Same reload as onStart, but it also refreshes the other tab's count and does not register a
     * receiver or trigger a sync. It is reached from the sync broadcast, a successful manual sync
     * and updateUI.
     */
    private void refreshUI() {
        try {
            if (!fetchCompanyDetails()) {
                APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Company File details was not available while refreshing UI", null);
                return;
            }
        } catch (DeviceUnAuthorizedException e) {
            APMLogger.getInstance().reportException(null, e);
            throwDevicePairing();
        }
        int count = 0;
        // The assigned tab follows the currently selected user, so after a user change it lists
        // that user's tasks. The unassigned tab keeps its id.
        if (mWareHouseUserId != Constants.UNASSIGNED_ASSIGNEEID) {
            mWareHouseUserId = companyFileDetails.getSelectedUserId();
        }
        checkIfOtherTabTaskCountNeedsToBeUpdated();
        resetSiteMap();
        mReceiveList = db.allTasksWithLineitemCount(TASKTYPE.RECEIVE.getCode(), companyFileDetails.getRealmID(), mWareHouseUserId, mSiteMap);
        if (mReceiveList == null || mReceiveList.size() == 0) {
            showNullState(mWareHouseUserId, true);
        } else {
            count = mReceiveList.size();
            mAdapter = new ReceivelistAdapter(mReceiveList, this, FontManager.getLightFont(getContext()));
            mRecyclerView.setAdapter(mAdapter);
            showReceivelist();
            initializeSpinner();
        }
        updateTabView(mWareHouseUserId, count);
    }

    /**
     * Keeps the other tab's badge current. From the assigned tab it counts user id 0, reported as
     * tab 1 by getTabID. From the unassigned tab it counts the selected user. A count of 0 is
     * never reported, so that badge keeps its previous number.
     */
    private void checkIfOtherTabTaskCountNeedsToBeUpdated() {

        if (mWareHouseUserId != Constants.UNASSIGNED_ASSIGNEEID) {
            int count = db.getCountOfTasklist(TASKTYPE.RECEIVE.getCode(), companyFileDetails.getRealmID(), 0);
            if (count > 0) {
                updateTabView(0, count);
            }
        } else {
            int count = db.getCountOfTasklist(TASKTYPE.RECEIVE.getCode(), companyFileDetails.getRealmID(), companyFileDetails.getSelectedUserId());
            if (count > 0) {
                updateTabView(companyFileDetails.getSelectedUserId(), count);
            }
        }
    }

    /**
     * Assign id 0 picks the unassigned empty message; any other id picks the assigned one.
     */
    private void showNullState(long myAssignId, boolean aShouldShowRefreshButton) {
        String nullStateString = myAssignId == 0 ? getString(R.string.no_po_unassigned) : getString(R.string.no_po_assigned);
        showNullState(nullStateString, aShouldShowRefreshButton);
    }

    /**
     * Hides the list, spinner and tap suggestion, then shows the message. With the refresh flag it
     * also hides the search controls and shows the refresh button and empty-inventory image.
     * Without the flag, as for a failed search, the search box stays usable.
     */
    private void showNullState(String aDisplayMessage, boolean aShouldShowRefreshButton) {
        mSuggestionView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mNoReceiveList.setVisibility(View.VISIBLE);
        mNoReceiveList.setText(aDisplayMessage);
        mNoReceiveList.setTypeface(FontManager.getLightFont(getContext()));
        if (mSiteSpinner != null) {
            mSiteSpinner.setVisibility(View.GONE);
        }

        if (aShouldShowRefreshButton) {
            mSearchIcon.setVisibility(View.GONE);
            mClearSearchView.setVisibility(View.GONE);
            mSearchView.setVisibility(View.GONE);
            if (mRefreshButton != null) {
                mRefreshButton.setVisibility(View.VISIBLE);
                mRefreshButton.setTypeface(mLightFont);
            }
            if (mNoInventoryImageView != null) {
                mNoInventoryImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reverses showNullState. The tap suggestion appears only in the unassigned tab, because only
     * there does a tap ask for assignment.
     */
    private void showReceivelist() {
        mSearchView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mNoReceiveList.setVisibility(View.GONE);
        mSearchIcon.setVisibility(View.VISIBLE);
        if (mSiteSpinner != null) {
            mSiteSpinner.setVisibility(View.VISIBLE);
        }
        if (mWareHouseUserId == Constants.UNASSIGNED_ASSIGNEEID) {
            mSuggestionView.setVisibility(View.VISIBLE);
        }
        if (mRefreshButton != null) {
            mRefreshButton.setVisibility(View.GONE);
        }
        if (mNoInventoryImageView != null) {
            mNoInventoryImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any running background sync first, then shows the progress dialog that
     * onResponseTasks will dismiss.
     */
    private void refreshTask() {
        SyncUtils.CancelSync();
        mSyncingTasklistProgressDialog = showProgressDialog(getString(R.string.sync_PO));
        requestAndRegisterWithVolleyForTaskSync();
    }

    /**
     * constructURL runs before the builder reads mRequestHeader, because it is what fills that
     * field. When the URL is empty no request is sent.
     */
    private void requestAndRegisterWithVolleyForTaskSync() {
        TaskSyncHandler taskSyncHandler = new TaskSyncHandler(this);
        String urlForTaskSync = constructURL();
        if (!TextUtils.isEmpty(urlForTaskSync)) {
            volleyRequestBuilder.method(Request.Method.GET)
                    .url(urlForTaskSync)
                    .bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestTag(FetchTaskTag)
                    .requestHeader(mRequestHeader)
                    .callback(taskSyncHandler).build().startRequest();
        }
    }

    /**
     * Side effect: refreshes mRequestHeader from the company details. If no sync info exists,
     * lastSyncTime stays null and null is passed to the URL builder. Without company details it
     * navigates to the main activity.
     */
    private String constructURL() {
        String urlForTaskSync = null;
        String lastSyncTime = null;
        SyncInfo syncInfo = null;
        try {
            if (fetchCompanyDetails()) {
                syncInfo = getSyncInfo(NetworkHeaders.DEFAULTSYNCTYPE);
                mRequestHeader = Utilities.getRequestHeader(companyFileDetails);
            } else {
                gotoMainActivity();
            }
        } catch (DeviceUnAuthorizedException e) {
            throwDevicePairing();
        }
        if (syncInfo != null) {
            lastSyncTime = syncInfo.getLastSyncTime();
        }
        urlForTaskSync = URLBuilderHelper.constructURLForTask(companyFileDetails.getRealmID(), lastSyncTime);
        return urlForTaskSync;
    }

    /**
     * Looks up all views and attaches this fragment as the search text watcher and click listener
     * for the clear icon and refresh button. Missing optional views are skipped, but the search
     * view's editor listener is attached unconditionally.
     */
    private void setUpControlListenerForFragment(View view) {
        mRecyclerView = view.findViewById(R.id.list_receivelist_rv);
        mNoReceiveList = view.findViewById(R.id.no_receivelist);
        mSuggestionView = view.findViewById(R.id.tap_suggestion_text);
        mSearchView = view.findViewById(R.id.search_receivelist);
        mClearSearchView = view.findViewById(R.id.clear_receivelist_searchtext);
        mSearchIcon = view.findViewById(R.id.searchImage);
        mSiteSpinner = view.findViewById(R.id.site_spinner);
        mRefreshButton = (Button) view.findViewById(R.id.refresh_button);
        mNoInventoryImageView = view.findViewById(R.id.no_inventory);
        if (mSearchView != null) {
            mSearchView.addTextChangedListener(this);
        }
        if (mClearSearchView != null) {
            mClearSearchView.setOnClickListener(this);
        }
        if (mSiteSpinner != null) {
            setSpinnerListener(mSiteSpinner);
        }
        if (mRefreshButton != null) {
            mRefreshButton.setOnClickListener(this);
        }
        setEditerListenerForSearch();
    }

    /**
     * Handles only the keyboard's search action. The adapter receives the entered text and the
     * shared criteria, and the keyboard is hidden. Returning true consumes the action, while any
     * other action returns false for default handling.
     */
    private void setEditerListenerForSearch() {
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mAdapter != null) {
                        String enteredString = "";
                        if (v != null) {
                            enteredString = v.getText().toString();
                        }
                        mAdapter.handleEnterCommandForSearch(enteredString, mTaskFilterCriteria);

                    }
                    InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mInputMethodManager != null) {
                        mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * setText("") fires onTextChanged, which hides the clear icon and re-filters with an empty
     * search string.
     */
    private void clearSearchText() {
        if (mSearchView != null) {
            mSearchView.setText("");
        }
    }

    /**
     * The dialog's Yes/No buttons call back into onClick with the confirmationYes and
     * confirmationNo ids. The dismiss listener does nothing.
     */
    private void showAssignReceivelistToYourselfDialog() {
        String logoutCnfmMsg = getString(R.string.assign_receivelist_confirmation);
        assignReceivelistConfirmationDialog = new ErrorAndWarningHandler();
        assignReceivelistConfirmationDialog.confirmationDialogue(getContext(), this, logoutCnfmMsg, getString(R.string.Yes), getString(R.string.No), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Sets the assignee on the local task before it is serialised, so the posted JSON carries the
     * selected user as the new assignee.
     */
    private void assignReceivelist() {
        selectedUnAssignedReceivelist.setAssigneeId(companyFileDetails.getSelectedUserId());
        requestAndRegisterWithVolleyForUpdateTask();
    }

    /**
     * POSTs the selected task as JSON to its single-task URL under UpdateTaskTag. The reply comes
     * back through TaskCompleteHandler to onResponseTaskComplete.
     */
    private void requestAndRegisterWithVolleyForUpdateTask() {
        TaskCompleteHandler taskCompleteHandler = new TaskCompleteHandler(this);
        // The realm id for the URL comes from db.getDetails(), while the headers below use
        // companyFileDetails.
        String urlForTaskComplete = URLBuilderHelper.constructURLForSingleTask(db.getDetails().getRealmID(),
                selectedUnAssignedReceivelist.getId());
        String jsonToPost = Task.JSONStringFromtask(selectedUnAssignedReceivelist);
        try {
            if (!fetchCompanyDetails()) {
                APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Company Details are null on Update Network Call", null);
                return;

            }
        } catch (DeviceUnAuthorizedException e) {
            APMLogger.getInstance().reportException(null, e);
            throwDevicePairing();
        }
        if (!TextUtils.isEmpty(urlForTaskComplete)) {
            volleyRequestBuilder.method(Request.Method.POST)
                    .url(urlForTaskComplete)
                    .body(jsonToPost)
                    .bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestTag(UpdateTaskTag)
                    .requestHeader(Utilities.getRequestHeader(companyFileDetails))
                    .callback(taskCompleteHandler)
                    .build().startRequest();

        }
    }

    /**
     * Opens the task remembered during the assign flow, once the server has accepted the
     * assignment.
     */
    private void switchToTaskDetail() {
        if (mCallbacks != null) {
            mCallbacks.onReceiveSelected(selectedUnAssignedReceivelist);
        }
    }

    /**
     * Any exception while setting fonts is logged and otherwise ignored, so a missing view cannot
     * break onStart.
     */
    private void applyCustomFonts() {
        try {
            Utilities.applyFontForToolbarTitle(getActivity(), mLightFont);
            mSearchView.setTypeface(mLightFont);
            mSuggestionView.setTypeface(mLightFont);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in applying fonts");
        }
    }

    /**
     * Runs in onCreateView, where mWareHouseUserId is already set from onCreate, so the tap
     * suggestion can be shown before any data loads.
     */
    private void showControlsBasedOnSelectedTab() {
        if (mWareHouseUserId == Constants.UNASSIGNED_ASSIGNEEID) { // unassigned
            mSuggestionView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reuses mSyncingTasklistProgressDialog, so onResponseTaskComplete's dismissal closes this
     * dialog too.
     */
    private void showAssigningTaskToMyselfDialog() {
        mSyncingTasklistProgressDialog = showProgressDialog(getString(R.string.assign_to_myself_dialog));
    }

    /**
     * Starts a bin download only when the stored bin tag differs from the header's tag. Example:
     * stored "A" with header "B" starts a request, while two nulls count as equal under
     * TextUtils.equals and start none. Without sync info it returns false.
     */
    private boolean checkIfBinNeedsToBeSynced(Map<String, String> aReceivedBinTag){
        SyncInfo syncInfo = getSyncInfo(NetworkHeaders.DEFAULTSYNCTYPE);

        if(syncInfo==null){
           return false;
        }

        boolean isBinSyncForRealIdTriggered = false;
        if(!TextUtils.equals(syncInfo.getLastBinTag(), aReceivedBinTag.get(NetworkHeaders.BINTAG_HEADER))){
            isBinSyncForRealIdTriggered = true;
            BinSyncHandler binSyncHandler = new BinSyncHandler(this);
            volleyRequestBuilder.method(Request.Method.GET)
                    .url(URLBuilderHelper.constructURLForBin(companyFileDetails.getRealmID()))
                    .bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .requestHeader(Utilities.getRequestHeader(companyFileDetails))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestTag(FetchBinTag)
                    .callback(binSyncHandler).build().startRequest();
        }

        return isBinSyncForRealIdTriggered;
    }

    @Override
    public void onResponseBins(PrcErrorMessage myPrcErrMsg, Map<String, String> aHeaderMap, List<Bin> aBinList) {

        if (aBinList != null && aBinList.size()!=0) {

            try {
                //getting companyFileDetails which would be used to check the (realm id) i.e Desktop talking to device.
                if (!fetchCompanyDetails()) {
                    return;
                }

                String binTag = null;
                if (aHeaderMap != null && aHeaderMap.size() > 0) {
                    binTag = aHeaderMap.get(NetworkHeaders.BINTAG_HEADER);
                }
                Bin.updateBinForCompanyFile(aBinList, companyFileDetails.getRealmID(), getContext(),binTag);


            } catch (DeviceUnAuthorizedException e) {
                APMLogger.getInstance().reportException(null, e);
                throwDevicePairing();
            }

        }
    }

    @Override
    public void onDeviceUnPairDialogUserResponse() {
        throwDevicePairing();
    }

    @Override
    public void onStaleDataDialogUserResponse() {
        if(mStaleDataDialogThrown){
            mStaleDataDialogThrown = false;
            refreshTask();
        }

    }

    @Override
    public void updateUI() {
        refreshUI();
    }

    /**
     * Maps each known error to its dialog type and message. An invalid sync token means the task
     * was assigned elsewhere; it logs the error and arms mStaleDataDialogThrown. Error values not
     * listed here show nothing.
     */
    private void handleErrorMessage(PrcErrorMessage myPrcErrMsg) {
        ServiceErrorDialogs myServiceErrorDialog = new ServiceErrorDialogs(getContext(), this);
        if (myPrcErrMsg == PrcErrorMessage.NO_INTERNET) {
            myServiceErrorDialog.dialogType(ServiceErrorDialogTypes.NO_INTERNET)
                    .showErrorDialog(getString(R.string.ConErrorMsg1));
        } else if (myPrcErrMsg == PrcErrorMessage.ERROR_INVALID_SYNC_TOKEN) {
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, myPrcErrMsg.getMyMessage(), null);
            mStaleDataDialogThrown = true;
            myServiceErrorDialog.dialogType(ServiceErrorDialogTypes.STALE_DATA)
                    .showErrorDialog(getString(R.string.PO_already_assigned));
        } else if (myPrcErrMsg == PrcErrorMessage.SERVER_ISSUE) {
            myServiceErrorDialog.dialogType(ServiceErrorDialogTypes.SERVER_ERROR).showErrorDialog(getString(R.string.serverIssue));
        } else if (myPrcErrMsg == PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED) {
            myServiceErrorDialog.dialogType(ServiceErrorDialogTypes.UNAUTHORIZED).showErrorDialog(getString(R.string.unpairDevice));
        } else if (myPrcErrMsg == PrcErrorMessage.OUT_OF_MEMORY_ERROR) {
            // Records an out-of-memory metric and shows the exit dialog. If that itself runs out
            // of memory, the process exits at once.
            try {
                APMLogger.getInstance().addCustomMetrics(getString(R.string.OutOfMemory),1L);
                new OutOfMemoryAPPExitDialog().showDialog(getContext());
            } catch (OutOfMemoryError outOfMemoryError) {

                System.exit(0);
            }
        }
    }

    /**
     * Builds the spinner from the current site map, with "all sites" inserted at position 0. It
     * then restores this tab's saved site, falling back to position 0 when that site is no longer
     * in the list.
     */
    private void initializeSpinner() {
        if (mSiteSpinner == null) {
            return;
        }
        List<String> siteList = getSiteList();
        siteList.add(0, getString(R.string.all_sites));
        mSiteSpinnerAdapter = new CustomArrayAdapter(getContext(), R.layout.spinner_layout_site_selection, siteList);
        mSiteSpinner.setAdapter(mSiteSpinnerAdapter);
        String siteNameToShoInSpinner = readSiteNameFromSharedPreference();
        int spinnerIdToShow = getSpinnerItemIdFromSiteName(siteNameToShoInSpinner);
        mSiteSpinner.setSelection(spinnerIdToShow);
    }

    /**
     * Exact, case-sensitive match against the adapter entries. Example: a saved site "North" that
     * disappeared after a reload yields 0, which selects "all sites".
     */
    private int getSpinnerItemIdFromSiteName(String aSiteNameToUse) {
        if (mSiteSpinnerAdapter == null) {
            return 0;
        }
        for (int i = 0; i < mSiteSpinnerAdapter.getCount(); i++) {
            if ((mSiteSpinnerAdapter.getItem(i).compareTo(aSiteNameToUse)) == 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * LongSparseArray keeps entries sorted by key, so the sites appear in ascending key order
     * rather than by name. It returns null only when the map is null.
     */
    private List<String> getSiteList() {

        if (mSiteMap == null) {
            return null;
        }
        List<String> siteList = new ArrayList<>(mSiteMap.size());
        for (int i = 0; i < mSiteMap.size(); i++) {
            siteList.add(mSiteMap.valueAt(i));
        }
        return siteList;
    }

    /**
     * On each selection, even of the same item, it filters by site name with an empty search
     * string. It then marks the position in the spinner adapter, re-applies any typed text and
     * saves the site for this tab. An empty item text falls back to "all sites".
     */
    private void setSpinnerListener(SpinnerPlus spinner) {
        if (spinner == null) {
            return;
        }
        spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                if (mAdapter == null) {
                    return;
                }
                String siteNameToFilter = getString(R.string.all_sites);
                String searchText = "";
                if (!TextUtils.isEmpty(aParent.getSelectedItem().toString())) {
                    siteNameToFilter = aParent.getSelectedItem().toString();
                }
                updateFilterCriteria(TaskFilterCriteria.SEARCHCRITERIA.SEARCH_BY_SITE_NAME, searchText, siteNameToFilter);
                if (mAdapter != null) {
                    mAdapter.filterDatasetByUserOption(mTaskFilterCriteria);
                }
                if (mSiteSpinnerAdapter != null) {
                    mSiteSpinnerAdapter.setSelectedPosition(aPosition);
                }
                checkIfWeNeedTofireOnTextChangeEventforSearchView();
                writeSelectedSiteToSharedPreference(siteNameToFilter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Setting the box to its own text fires onTextChanged, which re-applies the typed search on
     * top of the newly stored site. With empty text this is skipped, because the site filter
     * already used an empty string.
     */
    private void checkIfWeNeedTofireOnTextChangeEventforSearchView() {
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getText())) {
            mSearchView.setText(mSearchView.getText());
        }
    }

    /**
     * commit() writes synchronously, so a following readSiteNameFromSharedPreference sees the
     * value. The key depends on the current tab.
     */
    private void writeSelectedSiteToSharedPreference(String siteToWrite) {
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString(getSharedPreferenceKeyForSelectedSite(getTabID(mWareHouseUserId)), siteToWrite);
        editor.commit();
    }

    /**
     * Returns the "all sites" string when this tab has never saved a site.
     */
    private String readSiteNameFromSharedPreference() {
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        String defaultSite = getString(R.string.all_sites);
        return sharedPreferences.getString(getSharedPreferenceKeyForSelectedSite(getTabID(mWareHouseUserId)), defaultSite);
    }

    /**
     * Tab 1 maps to the unassigned key, and every other id maps to the assigned key.
     */
    private String getSharedPreferenceKeyForSelectedSite(int aTabID) {

        String hashkey = null;

        if (aTabID == UNASSIGNED_TAB_ID) {
            hashkey = PREFERENCE_UNASSIGNEDTAB_SELECTEDSITE;
        } else {
            hashkey = PREFERENCE_ASSIGNEDTAB_SELECTEDSITE;
        }
        return hashkey;

    }

    /**
     * Converts a user id to a tab id before notifying the host; nothing is sent while detached.
     */
    private void updateTabView(long aUserID, int taskListCount) {

        if(mCallbacks!=null){
            mCallbacks.updateTabView(getTabID(aUserID), taskListCount);
        }

    }

    /**
     * Example: user id 0 gives 1 (UNASSIGNED_TAB_ID), and 42 gives 0 (ASSIGNED_TAB_ID).
     */
    private int getTabID(long userID){
        int tabId=1;

        if(userID!=0){
            tabId=0;
        }

        return tabId;
    }


}
