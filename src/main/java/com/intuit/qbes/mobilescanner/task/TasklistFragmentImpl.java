/*
 * Shows the tasks of one task type for either the signed-in worker or the unassigned pool, and
 * keeps the list in step with the server. onStart loads the count and list from the local
 * repository, starts a background sync, and listens for a broadcast that says new tasks arrived. A
 * manual refresh or an assignment sends a Volley request whose handler calls back into this
 * fragment; the response is written to the database and the UI is rebuilt through refreshUI. A
 * site spinner and a search box filter the current adapter, and the chosen site is saved per tab
 * in the activity's preferences. mTaskType, selectedSite and selectedUnAssignedTask are shared
 * across these paths, so the order in which they are set matters.
 */
package com.intuit.qbes.mobilescanner.task;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.intuit.qbes.mobilescanner.BaseFragment;
import com.intuit.qbes.mobilescanner.Constants;
import com.intuit.qbes.mobilescanner.CustomControls.CustomArrayAdapter;
import com.intuit.qbes.mobilescanner.CustomControls.SpinnerPlus;
import com.intuit.qbes.mobilescanner.Dialogs.OutOfMemoryAPPExitDialog;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogs;
import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.SyncUtils;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.Bin;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.SyncInfo;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.networking.BinSyncHandler;
import com.intuit.qbes.mobilescanner.networking.CyclecountSyncHandler;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;
import com.intuit.qbes.mobilescanner.networking.TaskCompleteHandler;
import com.intuit.qbes.mobilescanner.networking.TaskSyncHandler;
import com.intuit.qbes.mobilescanner.networking.URLBuilderHelper;
import com.intuit.qbes.mobilescanner.networking.VolleyRequestBuilder;
import com.intuit.qbes.mobilescanner.repository.TaskRepository;
import com.intuit.qbes.mobilescanner.task.pack.TasklistAdapter;
import com.intuit.qbes.mobilescanner.task.pack.TasklistAdapterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Task list fragment showing the assigned or unassigned tasks of one task type.
 */
public class TasklistFragmentImpl extends BaseFragment implements TaskSyncHandler.Callback,
        TaskCompleteHandler.Callback, ServiceErrorDialogs.ServiceErrorDialogsCallbacks,
        BinSyncHandler.Callback, TextWatcher, TasklistAdapter.FilterCallback,
        View.OnClickListener, TasklistFragment, CyclecountSyncHandler.Callback {

    /**
     * Bundle keys read back in onCreate, and the two tab ids that getTabID returns to choose the
     * tab label and the preference key.
     */
    public static final String PARAM_WAREHOUSEWORKERID = "WareHouseWorkerID";
    public static final String PARAM_TASKTYPE = "TaskType";
    public static final int ASSIGNED_TAB_ID = 0;
    public static final int UNASSIGNED_TAB_ID = 1;
    private static final String LOG_TAG = TasklistFragmentImpl.class
            .getSimpleName();

    /**
     * ButterKnife fills these views in onCreateView, so they are null before that call and are not
     * reset after the view goes away.
     */
    @BindView(R.id.list_packlist_rv)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.clear_packlist_searchtext)
    protected ImageView mClearSearchView;

    @BindView(R.id.no_tasklist)
    protected TextView mNoPacklist;

    @BindView(R.id.no_search_result)
    protected TextView mNoSearchResultView;

    @BindView(R.id.search_packlist)
    protected TextView mSearchView;

    @BindView(R.id.tap_suggestion_text)
    protected TextView mSuggestionView;

    @BindView(R.id.refresh_button)
    protected Button mRefreshButton;

    @BindView(R.id.searchImage)
    protected ImageView mSearchIcon;

    @BindView(R.id.no_inventory)
    protected ImageView mNoInventoryImageView;

    @BindView(R.id.pack_site_spinner)
    protected SpinnerPlus mSiteSpinner;

    private long mWareHouseUserId;    //This is used to select the assigned or un-assigned tasks(which shall be fetched from the db)

    /**
     * mLightFont is set in onCreateView and later used for the refresh button in the empty-list
     * view.
     */
    private Typeface mLightFont;
    private Dialog mSyncingTasklistProgressDialog;
    private String assign_task_message;
    private String assigning_task_message;
    private String sync_message;
    /**
     * Set only for the invalid sync token error, so the stale-data dialog's response triggers one
     * refresh and is then cleared.
     */
    private boolean mStaleDataDialogThrown = false;
    /**
     * Both come from the host activity in onAttach; if the cast fails they stay null, and code
     * that uses them checks for null first.
     */
    private TasklistAdapter.Callback mCallbacks;
    /**
     * The task the user tapped in the unassigned tab; assignTasklist, the update URL and body, and
     * onResponseTaskComplete all read it.
     */
    private Task selectedUnAssignedTask;
    private TasklistActivity tasklistActivity;
    /**
     * Site name now shown, or the "all sites" string; it is read from preferences in
     * updateSitelistInSpinner and passed to the adapter factory to filter rows.
     */
    private String selectedSite;
    private CustomArrayAdapter mSiteSpinnerAdapter;
    /**
     * Site names keyed by long id as returned by the repository; only the values are used to fill
     * the spinner.
     */
    private LongSparseArray<String> mSiteMap;
    /**
     * The count for this fragment's own tab, stored by refreshUI and reused by
     * updateTaskCountInTabs.
     */
    private int taskCount = 0;
    /**
     * Request tags passed to each Volley request so requests of one kind share a tag.
     */
    private String FetchTaskTag = "FetchTaskTag";
    private String FetchBinTag = "FetchBins";
    private String UpdateTaskTag = "UpdateTaskTag";
    /**
     * Keys depend only on the tab and not on the task type, so every task type in the same
     * activity shares the saved site for a tab.
     */
    private String PREFERENCE_UNASSIGNEDTAB_SELECTEDSITE = "PACK_UNASSIGNED_SELECTED_SITE";
    private String PREFERENCE_ASSIGNEDTAB_SELECTEDSITE = "PACK_ASSIGNED_SELECTED_SITE";
    private TasklistAdapter mAdapter;
    /**
     * Set true when the user confirms an assignment; onResponseTaskComplete copies the server's
     * sync token and assignee only while it is true, then clears it.
     */
    private boolean mSyncInitiated = false;
    private ErrorAndWarningHandler assignTasklistConfirmationDialog;
    /**
     * Created eagerly and recreated in onStart when a previous unregister set it to null.
     */
    private SyncReceiver mSyncReceiver = new SyncReceiver();
    private VolleyRequestBuilder volleyRequestBuilder = new VolleyRequestBuilder();
    private TASKTYPE mTaskType;
    /**
     * Filled as a side effect of getLastSyncTime, so it must be set before the fetch requests that
     * read it are built.
     */
    private Map<String, String> mRequestHeader = null;
    private TaskRepository taskRepository = new TaskRepository();

    /**
     * Carries the worker id and the task type code in the arguments so that onCreate can rebuild
     * both after the fragment is recreated.
     */
    public static TasklistFragmentImpl newInstance(TASKTYPE taskType, long warehouseWorkerID) {
        TasklistFragmentImpl tasklistFragment = new TasklistFragmentImpl();
        Bundle args = new Bundle();
        args.putLong(PARAM_WAREHOUSEWORKERID, warehouseWorkerID);
        args.putInt(PARAM_TASKTYPE, taskType.getCode());
        tasklistFragment.setArguments(args);

        return tasklistFragment;
    }

    //region FragmentLifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without arguments mTaskType stays null; onCreateView indexes string arrays by
        // mTaskType.ordinal(), so the arguments set by newInstance are needed.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWareHouseUserId = getArguments().getLong(PARAM_WAREHOUSEWORKERID);
            mTaskType = TASKTYPE.fromInt(getArguments().getInt(PARAM_TASKTYPE));
            setHasOptionsMenu(true);
        } else {
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "getArguments() is NULL ", null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Binds the views before the listeners are attached, because
        // setUpControlListenerForFragment skips any view that is still null.
        View rootView = inflater.inflate(R.layout.fragment_tasklist, container, false);
        ButterKnife.bind(this, rootView);
        setUpControlListenerForFragment(rootView);
        mLightFont = FontManager.getLightFont(getContext());

        // The suggestion text ("tap a card") is shown only in the unassigned tab, where tapping a
        // card leads to the assign dialog.
        if (mWareHouseUserId == Constants.UNASSIGNED_ASSIGNEEID) {
            mSuggestionView.setVisibility(View.VISIBLE);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setHasFixedSize(true);
        }

        // Each of these string arrays is indexed by mTaskType.ordinal(), so its entries must
        // follow the order of the TASKTYPE constants; for example, the third constant reads
        // element 2.
        String[] taskTabMessageArray = getResources().getStringArray(R.array.tap_card);
        if (mSuggestionView != null) {
            mSuggestionView.setText(taskTabMessageArray[mTaskType.ordinal()]);
        }

        assign_task_message = getResources().getStringArray(R.array.assign_confirmation)[mTaskType.ordinal()];
        assigning_task_message = getResources().getStringArray(R.array.assigning_confirmation)[mTaskType.ordinal()];
        sync_message = getResources().getStringArray(R.array.syncing_messages)[mTaskType.ordinal()];

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // If the company details cannot be loaded the user is sent back to the main activity,
            // and an unauthorized device leads to pairing instead; the rest of onStart still runs
            // afterwards.
            if (!fetchCompanyDetails()) {
                gotoMainActivity();
            }
        } catch (DeviceUnAuthorizedException e) {
            throwDevicePairing();
        }

        // The listener goes on before refreshUI so that the spinner selection made in
        // updateSitelistInSpinner is handled; the listener ignores the selection when it equals
        // selectedSite.
        setSpinnerListener(mSiteSpinner);
        refreshUI();
        // onPause and SyncReceiver.onReceive unregister the receiver, and onPause also nulls it,
        // so a new instance is made here before it is registered again.
        if (mSyncReceiver == null) {
            mSyncReceiver = new SyncReceiver();
        }
        registerReceiverWithSyncAdapter(mSyncReceiver, getContext());
        // Starts a background sync for this task type; its result comes back as the broadcast
        // handled by SyncReceiver.
        SyncUtils.TriggerRefresh(mTaskType);
        // Runs after refreshUI has built a new adapter, so any search text still in the box is
        // applied to it again.
        checkIfWeNeedTofireOnTextChangeEventforSearchView();
        applyCustomFonts();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list_picklist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement TasklistAdapter.Callback and be a TasklistActivity; any
            // failed cast is only printed, which leaves the matching field null.
            mCallbacks = (TasklistAdapter.Callback) context;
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
            // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
            // registered, for example after SyncReceiver has already unregistered itself; the
            // catch absorbs that case.
            if (getContext() != null && mSyncReceiver != null) {
                getContext().unregisterReceiver(mSyncReceiver);
                mSyncReceiver = null;
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Unregisters the receiver but leaves mSyncReceiver set, so a later onPause may try
            // again and reach the IllegalArgumentException catch.
            if (getContext() != null && mSyncReceiver != null) {
                getContext().unregisterReceiver(mSyncReceiver);
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }
    //endregion

    //region Callbacks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation hands result code 3 to the calling activity and closes it; the refresh
        // menu item starts the same manual sync as the refresh button.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().setResult(3);
                getActivity().finish();
                break;
            case R.id.refresh_task:
                refreshTask();
                break;

        }

        // Returns true for every item, including ids not listed in the switch.
        return true;
    }

    @Override
    public void onClick(View clickedView) {
        // One listener serves the search clear icon, the refresh button and the two buttons of the
        // assign confirmation dialog.
        switch (clickedView.getId()) {
            case R.id.clear_packlist_searchtext:
                clearSearchText();
                break;
            case R.id.refresh_button:
                refreshTask();
                break;
            case R.id.confirmationYes:
                // The flag is set before the request starts so that the response handler knows the
                // assignment came from this confirmation.
                mSyncInitiated = true;
                if (assignTasklistConfirmationDialog != null) {
                    assignTasklistConfirmationDialog.dismissDialog();
                }
                assignTasklist();
                break;
            case R.id.confirmationNo:
                if (assignTasklistConfirmationDialog != null) {
                    assignTasklistConfirmationDialog.dismissDialog();
                }
                break;
        }
    }

    private void clearSearchText() {
        if (mSearchView != null) {
            // Clearing the text fires onTextChanged, which hides the clear icon and filters the
            // adapter with an empty string.
            mSearchView.setText("");
        }

    }

    private void showTaskList() {
        // Cycle count lists hide the search box and icon; every other task type shows them.
        if (mTaskType != TASKTYPE.CYCLECOUNT) {
            if (mSearchView != null)
                mSearchView.setVisibility(View.VISIBLE);

            if (mSearchIcon != null)
                mSearchIcon.setVisibility(View.VISIBLE);
        } else {
            if (mSearchView != null)
                mSearchView.setVisibility(View.GONE);

            if (mSearchIcon != null)
                mSearchIcon.setVisibility(View.GONE);
        }
        if (mRecyclerView != null)
            mRecyclerView.setVisibility(View.VISIBLE);

        if (mNoPacklist != null)
            mNoPacklist.setVisibility(View.GONE);


        // The empty-list view hides the suggestion, so it is shown again here when the unassigned
        // tab has tasks once more.
        if (mWareHouseUserId == Constants.UNASSIGNED_ASSIGNEEID) {
            mSuggestionView.setVisibility(View.VISIBLE);
        }

        if (mRefreshButton != null)
            mRefreshButton.setVisibility(View.GONE);

        if (mNoInventoryImageView != null)
            mNoInventoryImageView.setVisibility(View.GONE);

        if (mNoSearchResultView != null)
            mNoSearchResultView.setVisibility(View.GONE);
    }

    private void setUpControlListenerForFragment(View rootView) {
        if (mSearchView != null)
            mSearchView.addTextChangedListener(this);

        if (mClearSearchView != null)
            mClearSearchView.setOnClickListener(this);

        if (mRefreshButton != null)
            mRefreshButton.setOnClickListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text that changes before refreshUI has created an adapter is ignored;
        // checkIfWeNeedTofireOnTextChangeEventforSearchView applies it again later.
        if (s == null || mAdapter == null) return;

        String filterText = s.toString();
        // The clear icon is visible only while the box has text, and visibility is changed only
        // when it differs from what is wanted.
        if (!TextUtils.isEmpty(filterText) && mClearSearchView.getVisibility() == View.GONE) {
            mClearSearchView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(filterText) && mClearSearchView.getVisibility() == View.VISIBLE) {

            mClearSearchView.setVisibility(View.GONE);
        }

        // The adapter filters and then calls afterDataIsFiltered on this fragment, which shows or
        // hides the no-result message.
        mAdapter.filterDatasetByUserOption(String.valueOf(s), this);
    }

    @Override
    public void afterDataIsFiltered() {
        // When nothing matches, the message quotes the query; typing ab with no match shows the
        // no_result_found text followed by 'ab'.
        if (mAdapter.getItemCount() == 0) {
            mNoSearchResultView.setVisibility(View.VISIBLE);
            mNoSearchResultView.setText(getString(R.string.no_result_found) + " '" + mSearchView.getText() + "'");
        } else {
            mNoSearchResultView.setVisibility(View.GONE);
        }
    }
    //endregion

    //region View
    private void showNoPacklistView(long wareHouseUserId) {
        // The message array depends on the tab and is indexed by task type in the same way as the
        // arrays in onCreateView.
        String noAssignedOrUnassignedTaskString;
        if (wareHouseUserId == Constants.UNASSIGNED_ASSIGNEEID) {
            noAssignedOrUnassignedTaskString = getResources().getStringArray(R.array.no_tasks_unassigned_message)[mTaskType.ordinal()];
        } else {
            noAssignedOrUnassignedTaskString = getResources().getStringArray(R.array.no_tasks_message)[mTaskType.ordinal()];
        }

        // Hides the list, suggestion and search controls and shows the empty message, refresh
        // button and image; showTaskList reverses these when tasks appear.
        mSuggestionView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mNoSearchResultView.setVisibility(View.GONE);
        mNoPacklist.setVisibility(View.VISIBLE);
        mNoPacklist.setText(noAssignedOrUnassignedTaskString);
        mNoPacklist.setTypeface(FontManager.getLightFont(getContext()));

        if (mRefreshButton != null) {
            mRefreshButton.setVisibility(View.VISIBLE);
            mRefreshButton.setTypeface(mLightFont);
        }

        if (mNoInventoryImageView != null) {
            mNoInventoryImageView.setVisibility(View.VISIBLE);
        }
        mSearchIcon.setVisibility(View.GONE);
        mClearSearchView.setVisibility(View.GONE);
        mSearchView.setVisibility(View.GONE);
    }

    private void applyCustomFonts() {
        // Any failure while setting fonts is logged and ignored, so the views keep their default
        // typeface.
        try {
            Typeface lightFont = FontManager.getLightFont(getContext());
            mSearchView.setTypeface(lightFont);
            mSuggestionView.setTypeface(lightFont);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in applying fonts");
        }
    }
    //endregion

    //region WebService
    private void ProcessResponse(PrcErrorMessage prcErrorMessage, Map<String, String> headers,
                                 String syncTimeHeader, List<Task> tasks, boolean shouldCheckBins,
                                 SyncType syncType) {
        // An error closes the progress dialog and shows the matching error dialog; nothing is
        // written to the database.
        if (prcErrorMessage != null) {
            dismissProgressDialog(mSyncingTasklistProgressDialog);
            handleErrorMessage(prcErrorMessage);
        } else {
            try {
                boolean shouldUpdateUI = false;
                // Reloads company details so that realmID is current before the tasks are written
                // under it.
                if (!fetchCompanyDetails()) {
                    gotoMainActivity();
                }

                // Only a non-empty task list updates the database, checks bins and rebuilds the
                // UI; an empty or null list only closes the dialog.
                if (tasks != null && tasks.size() > 0) {
                    Task.updateDevice(realmID, tasks, getContext(), syncTimeHeader, syncType);

                    // we will now check for bin
                    if (shouldCheckBins && headers != null && headers.size() > 0)
                        checkIfBinNeedsToBeSynced(headers);

                    shouldUpdateUI = true;
                    if (tasklistActivity != null)
                        tasklistActivity.SetAnyNewTaskAvailable(true);
                }

                if (shouldUpdateUI) {
                    refreshUI();
                }

            } catch (DeviceUnAuthorizedException deviceUnAuthorizedException) {
                APMLogger.getInstance().reportException(null, deviceUnAuthorizedException);
            } finally {
                // The finally block closes the progress dialog on both success and failure,
                // including the unauthorized device case.
                dismissProgressDialog(mSyncingTasklistProgressDialog);
            }
        }
    }

    @Override
    /** This is a callback method for the task sync response of the company file.
     * @param prcErrorMessage - if null then there is no error
     * @param responseHeaders
     * @param tasks task fetch by task sync handler.
     */
    public void onResponseTasks(PrcErrorMessage prcErrorMessage, Map<String, String> responseHeaders, List<Task> tasks) {
        // The server's sync time is read from the response headers, stays null when there are
        // none, and is stored with the tasks by Task.updateDevice.
        String syncTimeHeader = null;
        if (responseHeaders != null && responseHeaders.size() > 0)
            syncTimeHeader = responseHeaders.get(NetworkHeaders.SYNCTIME_HEADER);
        ProcessResponse(prcErrorMessage, responseHeaders, syncTimeHeader, tasks, true, NetworkHeaders.DEFAULTSYNCTYPE);

    }

    /**
     * This is a callback method for the cycle count response of the company file.
     *
     * @param prcErrorMessage
     * @param tasks           task fetch by cycle count sync handler.
     * @param syncTime
     */
    @Override
    public void onCycleCountResponseTasks(PrcErrorMessage prcErrorMessage, List<Task> tasks, String syncTime) {
        // Cycle count responses bring the sync time as a parameter instead of a header and never
        // trigger a bin check.
        ProcessResponse(prcErrorMessage, null, syncTime, tasks, false, SyncType.CycleCountTasks);
    }

    @Override
    /** This is a callback method for the bin sync response of the company file.
     * @param prcErrorMessage - if null then there is no error
     * @param responseHeaders
     * @param bins bins fetched by bin sync handler.
     */
    public void onResponseBins(PrcErrorMessage prcErrorMessage, Map<String, String> responseHeaders, List<Bin> bins) {
        // A null or empty bin list leaves the stored bins unchanged; the error message parameter
        // is not read here.
        if (bins != null && bins.size() != 0) {   //we have some bins to process
            try {
                if (!fetchCompanyDetails()) {
                    gotoMainActivity();
                }

                // The bin tag from the headers is saved with the bins; checkIfBinNeedsToBeSynced
                // later compares it to the server's tag to decide whether to fetch again.
                String binTag = null;
                if (responseHeaders != null && responseHeaders.size() > 0)
                    binTag = responseHeaders.get(NetworkHeaders.BINTAG_HEADER);
                //update the bins of the current company file in the db
                Bin.updateBinForCompanyFile(bins, companyFileDetails.getRealmID(), getContext(), binTag);
            } catch (DeviceUnAuthorizedException deviceUnAuthorizedException) {
                APMLogger.getInstance().reportException(null, deviceUnAuthorizedException);
                throwDevicePairing();
            }
        }
    }

    @Override
    /** This is a callback method for the TaskCompleteHandler response of the company file.
     * @param prcErrorMessage - if null then there is no error
     * @param responseHeaders
     * @param task task fetch by TaskCompleteHandler.
     */
    public void onResponseTaskComplete(PrcErrorMessage prcErrorMessage, Map<String, String> responseHeaders, Task task) {
        // The assigning progress dialog closes before either branch runs, so an error dialog does
        // not appear over it.
        dismissProgressDialog(mSyncingTasklistProgressDialog);
        if (prcErrorMessage != null) {
            handleErrorMessage(prcErrorMessage);
        } else {
            if (mSyncInitiated) {
                if (task != null) {
                    // Keeps the in-memory task and the database row in step with the server's new
                    // sync token and assignee before the detail screen opens.
                    selectedUnAssignedTask.setSyncToken(task.getSyncToken());
                    db.updateAssigneeId(selectedUnAssignedTask.getId(), task.getSyncToken(), task.getAssigneeId());
                }
                mSyncInitiated = false;
            }
            // After a successful response the host opens the detail of selectedUnAssignedTask,
            // whether or not an assignment was pending.
            switchToTaskDetail();
        }
    }

    //endregion

    //region serviceErrorDialog
    @Override
    public void onDeviceUnPairDialogUserResponse() {
        throwDevicePairing();
    }

    @Override
    public void onStaleDataDialogUserResponse() {
        // Refreshes only if the stale-data dialog was shown by handleErrorMessage, so other calls
        // to this callback do nothing.
        if (mStaleDataDialogThrown) {
            mStaleDataDialogThrown = false;
            refreshTask();
        }
    }
    //endregion

    //region UI Updates
    public void refreshUI() {
        // The tab's count decides the view: zero shows the empty screen, otherwise the site
        // spinner is filled first so that selectedSite is set before the adapter is built.
        taskCount = taskRepository.getCountOfTasklist(mTaskType, companyFileDetails.getRealmID(), mWareHouseUserId);
        if (taskCount == 0) {
            showNoPacklistView(mWareHouseUserId);
        } else {
            updateSitelistInSpinner();
            updateTasklist();
        }

        // Updates the counts on both tabs; the call after it sends this tab's count once more.
        updateTaskCountInTabs();
        updateTabView(mWareHouseUserId, taskCount);
    }

    @Override
    public void updateUI() {
        refreshUI();
    }

    public void showAssignTasklistDialog(Task task) {
        // The task is saved first because the Yes branch in onClick calls assignTasklist, which
        // reads it; this fragment is passed as the dialog's click listener.
        this.selectedUnAssignedTask = task;
        assignTasklistConfirmationDialog = new ErrorAndWarningHandler();
        if (assignTasklistConfirmationDialog != null)
            assignTasklistConfirmationDialog.confirmationDialogue(getContext(),
                    this, assign_task_message, getString(R.string.Yes), getString(R.string.No), null);
    }

    private void assignTasklist() {
        showAssigningTaskProgressDialog();
        // Sets the assignee to the signed-in user in memory before the task is serialized as the
        // POST body.
        selectedUnAssignedTask.setAssigneeId(companyFileDetails.getSelectedUserId());
        requestAndRegisterWithVolleyForUpdateTask(mTaskType);
    }

    //endregion

    //region Utils
    private void showAssigningTaskProgressDialog() {
        mSyncingTasklistProgressDialog = showProgressDialog(assigning_task_message);
    }

    private void updateTasklist() {
        // A new adapter is built on each call with the current site filter, so any search text
        // must be applied to it again afterwards.
        mAdapter = TasklistAdapterFactory.getInstance(mTaskType, realmID, mWareHouseUserId, selectedSite, mCallbacks);
        mRecyclerView.setAdapter(mAdapter);
        showTaskList();
    }

    private void switchToTaskDetail() {
        // The host opens the task detail; without a host callback nothing happens.
        if (mCallbacks != null)
            mCallbacks.onClickOfTaskCard(mTaskType, selectedUnAssignedTask);
    }

    private void updateTaskCountInTabs() {
        updateTabView(mWareHouseUserId, taskCount);

        updateOtherTabTaskCount();
    }

    private void updateOtherTabTaskCount() {
        // From the unassigned tab the other tab is the signed-in user's, so that id is counted;
        // from the assigned tab the count uses id 0.
        long warehouseUserId = 0;
        if (mWareHouseUserId == Constants.UNASSIGNED_ASSIGNEEID) {
            warehouseUserId = companyFileDetails.getSelectedUserId();
        }

        int taskCount = taskRepository.getCountOfTasklist(mTaskType, companyFileDetails.getRealmID(), warehouseUserId);
        updateTabView(warehouseUserId, taskCount);
    }

    private void updateTabView(long warehouseUserId, int tabCount) {
        if (mCallbacks != null) {
            // The tab is chosen from the user id, so the unassigned assignee id updates the
            // unassigned tab and any other id updates the assigned tab.
            mCallbacks.updateTabView(getTabID(warehouseUserId), tabCount);
        }
    }

    //endregion

    //region ServiceCalls
    private void handleErrorMessage(PrcErrorMessage prcErrorMessage) {
        //we are here, it means we were not able to hit the server / some device exception occurred
        ServiceErrorDialogs serviceErrorDialogs = new ServiceErrorDialogs(getContext(), this);
        // Each known error gets its own dialog type and message; an error not listed here shows no
        // dialog.
        if (prcErrorMessage == PrcErrorMessage.NO_INTERNET) {
            serviceErrorDialogs.dialogType(ServiceErrorDialogTypes.NO_INTERNET).showErrorDialog(getString(R.string.ConErrorMsg1));
        } else if (prcErrorMessage == PrcErrorMessage.ERROR_INVALID_SYNC_TOKEN) {
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, prcErrorMessage.getMyMessage(), null);
            mStaleDataDialogThrown = true;
            serviceErrorDialogs.dialogType(ServiceErrorDialogTypes.STALE_DATA).showErrorDialog(getString(R.string.packlist_already_assigned));
        } else if (prcErrorMessage == PrcErrorMessage.SERVER_ISSUE) {
            serviceErrorDialogs.dialogType(ServiceErrorDialogTypes.SERVER_ERROR).showErrorDialog(getString(R.string.serverIssue));
        } else if (prcErrorMessage == PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED) {
            serviceErrorDialogs.dialogType(ServiceErrorDialogTypes.UNAUTHORIZED).showErrorDialog(getString(R.string.unpairDevice));
        } else if (prcErrorMessage == PrcErrorMessage.OUT_OF_MEMORY_ERROR) {
            // If showing the out-of-memory dialog itself runs out of memory, the process exits at
            // once.
            try {
                APMLogger.getInstance().addCustomMetrics(getString(R.string.OutOfMemory), 1L);
                OutOfMemoryAPPExitDialog outOfMemoryAppExitDialog = new OutOfMemoryAPPExitDialog();
                outOfMemoryAppExitDialog.showDialog(getContext());
            } catch (OutOfMemoryError exception) {
                System.exit(0);
            }
        }
    }

    private boolean checkIfBinNeedsToBeSynced(Map<String, String> binHeader) {
        boolean statusOfCallMade = false;

        // Without stored sync info the bins are not fetched and false is returned.
        SyncInfo syncInfo = getSyncInfo(SyncType.PickPackReceiveTasks);
        if (syncInfo == null) {
            return statusOfCallMade;
        }

        // A fetch starts only when the stored bin tag differs from the one in the response;
        // TextUtils.equals treats two nulls as equal, so both missing means no request.
        if (!TextUtils.equals(syncInfo.getLastBinTag(), binHeader.get(NetworkHeaders.BINTAG_HEADER))) {
            statusOfCallMade = true;
            BinSyncHandler binSyncHandler = new BinSyncHandler(this);

            volleyRequestBuilder
                    .method(Request.Method.GET).url(URLBuilderHelper.constructURLForBin(companyFileDetails.getRealmID()))
                    .bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .requestHeader(Utilities.getRequestHeader(companyFileDetails))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestTag(FetchBinTag)
                    .callback(binSyncHandler).build().startRequest();
        }

        return statusOfCallMade;
    }

    private void refreshTask() {
        // Cancels any background sync first so that it does not overlap the manual request, then
        // shows the syncing dialog that the response handler closes.
        SyncUtils.CancelSync();
        mSyncingTasklistProgressDialog = showProgressDialog(sync_message);
        if (mTaskType == TASKTYPE.CYCLECOUNT) {
            requestAndRegisterWithVolleyForCycleCountTaskSync();
        } else {
            requestAndRegisterWithVolleyForTaskSync();
        }
    }

    private String constructURLForUpdate(TASKTYPE taskType) {
        // Cycle count tasks and other tasks are updated through different single-task URLs, both
        // built from the stored realm id and the selected task's id.
        if (taskType == TASKTYPE.CYCLECOUNT) {
            return URLBuilderHelper.constructURLForSingleCycleCountTask(db.getDetails().getRealmID(), selectedUnAssignedTask.getId());
        } else {
            return URLBuilderHelper.constructURLForSingleTask(db.getDetails().getRealmID(), selectedUnAssignedTask.getId());
        }
    }

    private void requestAndRegisterWithVolleyForUpdateTask(TASKTYPE taskType) {
        // The body is serialized before the company details are reloaded, so it holds the assignee
        // set in assignTasklist.
        TaskCompleteHandler taskSyncHandler = new TaskCompleteHandler(this);
        String url = constructURLForUpdate(taskType);
        String body = Task.JSONStringFromtask(selectedUnAssignedTask);
        try {
            if (!fetchCompanyDetails()) {
                gotoMainActivity();
            }
        } catch (DeviceUnAuthorizedException deviceUnAuthorizedException) {
            APMLogger.getInstance().reportException(null, deviceUnAuthorizedException);
            throwDevicePairing();
        }

        // An empty URL sends no request, and the assigning progress dialog opened earlier stays
        // open.
        if (!TextUtils.isEmpty(url)) {
            volleyRequestBuilder
                    .method(Request.Method.POST).url(url).body(body)
                    .bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestTag(UpdateTaskTag)
                    .requestHeader(Utilities.getRequestHeader(companyFileDetails))
                    .callback(taskSyncHandler).build().startRequest();
        }
    }

    private void requestAndRegisterWithVolleyForTaskSync() {
        TaskSyncHandler taskSyncHandler = new TaskSyncHandler(this);
        // constructURL must run before the builder because it fills mRequestHeader through
        // getLastSyncTime.
        String url = constructURL();

        if (!TextUtils.isEmpty(url)) {
            volleyRequestBuilder
                    .method(Request.Method.GET).url(url)
                    .bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestTag(FetchTaskTag)
                    .requestHeader(mRequestHeader)
                    .callback(taskSyncHandler).build().startRequest();
        }
    }

    private void requestAndRegisterWithVolleyForCycleCountTaskSync() {
        CyclecountSyncHandler cyclecountSyncHandler = new CyclecountSyncHandler(this);
        // A null sync token makes constructURLForCyclecount use the stored cycle count sync time,
        // as in the task fetch.
        String url = constructURLForCyclecount(null);

        if (!TextUtils.isEmpty(url)) {
            volleyRequestBuilder
                    .method(Request.Method.GET).url(url)
                    .bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestTag(FetchTaskTag)
                    .requestHeader(mRequestHeader)
                    .callback(cyclecountSyncHandler).build().startRequest();
        }
    }

    private String getLastSyncTime(SyncType syncType) {
        // Besides returning the last sync time, this sets mRequestHeader from the reloaded company
        // details; it returns null when no sync info exists or the details cannot be loaded.
        SyncInfo syncInfo = null;
        try {
            if (fetchCompanyDetails()) {
                syncInfo = getSyncInfo(syncType);
                mRequestHeader = Utilities.getRequestHeader(companyFileDetails);
            } else {
                gotoMainActivity();
            }
        } catch (DeviceUnAuthorizedException deviceUnAuthorizedException) {
            APMLogger.getInstance().reportException(null, deviceUnAuthorizedException);
            throwDevicePairing();
        }
        return syncInfo != null ? syncInfo.getLastSyncTime() : null;
    }

    private String constructURL() {
        String syncTime = getLastSyncTime(NetworkHeaders.DEFAULTSYNCTYPE);
        // Uses the default sync type's last sync time; a null time is passed through to the URL
        // builder unchanged.
        return URLBuilderHelper.constructURLForTask(companyFileDetails.getRealmID(), syncTime);
    }

    private String constructURLForCyclecount(String syncToken) {
        // Exactly one of sync time and sync token is used: a token makes the time null, and a null
        // token looks the time up.
        String syncTime = syncToken == null ? getLastSyncTime(SyncType.CycleCountTasks) : null;
        return URLBuilderHelper.constructURLForCyclecount(companyFileDetails.getRealmID(), syncTime, syncToken);
    }

    //endregion

    //region SiteNameSelectionViaSpinner
    private void updateSitelistInSpinner() {
        // Reads the saved site first so the spinner can select it once the new adapter is in
        // place.
        if (mSiteSpinner == null) return;

        selectedSite = readSiteNameFromSharedPreference();

        mSiteMap = taskRepository.getSitesForAssignee(mWareHouseUserId, mTaskType);
        List<String> siteList = getSiteList();
        // Index 0 is always the "all sites" entry, placed ahead of the repository's site names.
        siteList.add(0, getString(R.string.all_sites));

        mSiteSpinnerAdapter = new CustomArrayAdapter(getContext(),
                R.layout.spinner_layout_site_selection, siteList);
        mSiteSpinner.setAdapter(mSiteSpinnerAdapter);
        // The adapter's highlighted position and the spinner's selection are both set from the
        // same lookup so they agree.
        if (mSiteSpinnerAdapter != null) {
            mSiteSpinnerAdapter.setSelectedPosition(getSpinnerItemIdFromSiteName(selectedSite));
        }
        mSiteSpinner.setSelection(getSpinnerItemIdFromSiteName(selectedSite));
    }

    private int getSpinnerItemIdFromSiteName(String siteName) {
        //mSiteSpinnerAdapter can be null
        if (mSiteSpinnerAdapter == null) return 0;
        for (int i = 0; i < mSiteSpinnerAdapter.getCount(); i++) {
            if (mSiteSpinnerAdapter.getItem(i).compareTo(siteName) == 0) {
                return i;
            }
        }
        return 0;
    }


    private List<String> getSiteList() {
        // Copies the names in the sparse array's key order; a null map returns null.
        if (mSiteMap == null) return null;
        List<String> siteNameList = new ArrayList<>(mSiteMap.size());
        for (int i = 0; i < mSiteMap.size(); i++) {
            siteNameList.add(mSiteMap.valueAt(i));
        }
        return siteNameList;
    }

    private void setSpinnerListener(SpinnerPlus spinner) {
        if (spinner == null) return;

        // This listener fires even when the same item is chosen again, so the comparison with
        // selectedSite stops a rebuild when nothing changed.
        spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //code to filter the contents on site name selection
                if (selectedSite.compareTo(parent.getSelectedItem().toString()) != 0) {
                    // A new site rebuilds the adapter, saves the choice for this tab, and applies
                    // any search text again, because the new adapter starts unfiltered.
                    selectedSite = parent.getSelectedItem().toString();
                    updateTasklist();
                    mSiteSpinnerAdapter.setSelectedPosition(getSpinnerItemIdFromSiteName(selectedSite));
                    writeSelectedSiteToSharedPreference(selectedSite);
                    if (!mSearchView.getText().toString().isEmpty()) {
                        mAdapter.filterDatasetByUserOption(mSearchView.getText().toString(),
                                TasklistFragmentImpl.this);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void checkIfWeNeedTofireOnTextChangeEventforSearchView() {
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getText())) {
            // Setting the same text again fires onTextChanged, which filters the adapter that
            // refreshUI just created.
            mSearchView.setText(mSearchView.getText());
        }
    }

    private void writeSelectedSiteToSharedPreference(String selectedSite) {
        // commit writes synchronously; the key is chosen by tab, so the assigned and unassigned
        // tabs keep separate choices.
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getSharedPreferenceKeyForSelectedSite(getTabID(mWareHouseUserId)), selectedSite);
        editor.commit();
    }

    private String readSiteNameFromSharedPreference() {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        String allSitesString = getString(R.string.all_sites);
        // Falls back to the "all sites" string when this tab has nothing saved.
        return preferences.getString(getSharedPreferenceKeyForSelectedSite(getTabID(mWareHouseUserId)),
                allSitesString);
    }

    private String getSharedPreferenceKeyForSelectedSite(int tabID) {
        if (tabID == UNASSIGNED_TAB_ID) {
            return PREFERENCE_UNASSIGNEDTAB_SELECTEDSITE;
        } else {
            return PREFERENCE_ASSIGNEDTAB_SELECTEDSITE;
        }
    }

    private int getTabID(long wareHouseUserId) {
        // Only the unassigned assignee id maps to the unassigned tab; every other id, including 0,
        // maps to the assigned tab.
        if (wareHouseUserId == Constants.UNASSIGNED_ASSIGNEEID) {
            return UNASSIGNED_TAB_ID;
        } else {
            return ASSIGNED_TAB_ID;
        }
    }
    //endregion
    public class SyncReceiver extends BroadcastReceiver {
        /**
         * Unregisters itself on the first broadcast, so each registration handles one result;
         * onStart registers again. The UI is rebuilt only when the new_task_found extra is true,
         * and the host is told that new tasks exist.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getContext() != null) {
                getContext().unregisterReceiver(this);
            }

            boolean isRefreshUINeeded = intent.getBooleanExtra(getString(R.string.new_task_found), false);
            if (isRefreshUINeeded) {
                APMLogger.getInstance().logMessage(APMLogLevel.INFO, "refreshing ui - new Task found", null);
                if (tasklistActivity != null)
                    tasklistActivity.SetAnyNewTaskAvailable(true);
                refreshUI();
            } else {
                APMLogger.getInstance().logMessage(APMLogLevel.INFO, "not refreshing ui - no new task found", null);
            }
        }
    }
}
