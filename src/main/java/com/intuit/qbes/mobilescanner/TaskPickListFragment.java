/*
 * Lists a task's line items, filtered by the search field and optionally reversed, and lets the
 * user open a line, sync the work done or complete the task. onCreate reads the task and its type
 * from the arguments. onResume reloads the lines from the database, then rebuilds the list and the
 * title. Sync and completion both go through savePicklist, which stores the lines and POSTs the
 * task. onResponseTaskComplete tells the two apart by mSyncInitiated: a failed completion gets its
 * earlier status back, and a successful one is deleted locally and reported to the host through
 * Callbacks.
 */
package com.intuit.qbes.mobilescanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Dialogs.ProgressDialogEx;
import com.intuit.qbes.mobilescanner.Dialogs.TaskDetailDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.TaskDetailDialogs;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.networking.TaskCompleteHandler;
import com.intuit.qbes.mobilescanner.networking.URLBuilderHelper;
import com.intuit.qbes.mobilescanner.networking.VolleyRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The line items of one task (pick; cycle count and express pack through their subclasses): search,
 * open an item, sync the work done and complete the task.
 */
public class TaskPickListFragment extends BaseFragment implements View.OnClickListener,
        TaskDetailDialogs.TaskDetailDialogCallbacks, TaskCompleteHandler.Callback {

    /**
     * Taken from the host in onAttach only when the host implements it, so each call site checks
     * mCallbacks for null first.
     */
    public interface Callbacks {
        void onLineItemSelected(Task task, LineItem lineItem);

        void LaunchDiscrepancyScreen(Task task, List<LineItem> discrepancyList);

        void onTaskComplete(Task task);
    }

    /**
     * Tag set on every request savePicklist sends.
     */
    private static final String updateTAG = "UpdateTask";

    protected Task mTask;
    protected TASKTYPE mTaskType;
    protected Callbacks mCallbacks;
    protected Typeface mLightFont;
    /**
     * Set by OnUpdateSync and cleared as soon as a response arrives; it alone decides whether
     * onResponseTaskComplete treats the response as a sync or as a completion.
     */
    protected boolean mSyncInitiated = false;
    /**
     * True while the completion confirmation is open; the answer to that dialog clears it.
     */
    protected boolean mCompletePickListThrown = false;

    protected EditText mSearchOrScanView;
    protected ImageView mSearchImageView;
    protected ImageView mClearSerachView;
    protected View mLayoutForSort;
    protected View mHorizontalLineBelowSerchView;
    protected View mReverseSortingOption;
    protected Button mCompleteButton;

    private LineItemAdapter mAdapter;
    private Dialog mProgressDialog;
    /**
     * Flipped by the reverse sort option and read by filterLineItems.
     */
    private boolean mReverseSort = false;
    /**
     * The task status held before it was set to Picked for completion; an error on a completion
     * puts it back and clears this.
     */
    private Status mStatusBeforeComplete;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement Callbacks leave this null, so selections, discrepancies and
        // completion reach no one.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A response or dialog answer arriving after detach then finds null and skips the host
        // calls.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; a missing task type falls back to PICK.
        mTask = getArguments().getParcelable(TaskFragmentFactory.EXTRA_PICKLIST);
        mTaskType = TASKTYPE.fromInt(getArguments().getInt(TaskFragmentFactory.TASK_TYPE, TASKTYPE.PICK.getCode()));
        // Used to reload lines, to store them before each post and to apply the server's result.
        db = new DatabaseHandler(getContext());
        mLightFont = FontManager.getLightFont(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_picklist, container, false);
        setUpRecycleView(view);
        // Must run before applyCustomFont, which sets the font on mSearchOrScanView found here.
        commonSetUpControlListenerForFragment(view);
        setUpControlListenerForFragment(view);
        // Empty here; it runs after every view is found so a subclass can hide or change them.
        setUpUIBasedOnTaskType(mTaskType);
        applyCustomFont();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lines are read again, so changes saved on the product info screen show here.
        mTask.setLineitems(db.allLineItems(mTask.getId(), false));
        // Applies the current search text and sort to the reloaded lines; the title's picked count
        // is recomputed next from the same lines.
        filterLineItems();
        setActivityTitle();
    }

    protected void setUpRecycleView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.lineitems_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new LineItemAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The search or scan field and the sort option, which every task type's layout holds.
     */
    protected void commonSetUpControlListenerForFragment(View view) {
        mSearchOrScanView = view.findViewById(R.id.search_or_scan);
        mSearchImageView = view.findViewById(R.id.search_image);
        mClearSerachView = view.findViewById(R.id.clear_search);
        mLayoutForSort = view.findViewById(R.id.layout_sort);
        mHorizontalLineBelowSerchView = view.findViewById(R.id.line_below_search);
        mReverseSortingOption = view.findViewById(R.id.reverse_sort);
        mSearchOrScanView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters, including the empty text set by the clear button.
                filterLineItems();
            }
        });
        // Both clicks reach onClick, which tells them apart by view id.
        InstrumentationCallbacks.setOnClickListenerCalled(mClearSerachView, this);
        InstrumentationCallbacks.setOnClickListenerCalled(mReverseSortingOption, this);
    }

    protected void setUpControlListenerForFragment(View view) {
        mCompleteButton = view.findViewById(R.id.complete_task);
        InstrumentationCallbacks.setOnClickListenerCalled(mCompleteButton, this);
        InstrumentationCallbacks.setOnClickListenerCalled(view.findViewById(R.id.sync_task), this);
    }

    protected void setUpUIBasedOnTaskType(TASKTYPE taskType) {
    }

    public void applyCustomFont() {
        mSearchOrScanView.setTypeface(mLightFont);
        // Null when a subclass's setUpControlListenerForFragment does not assign the complete
        // button.
        if (mCompleteButton != null) {
            mCompleteButton.setTypeface(FontManager.getBoldFont(getContext()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_search) {
            mSearchOrScanView.setText("");
        } else if (id == R.id.reverse_sort) {
            mReverseSort = !mReverseSort;
            filterLineItems();
        } else if (id == R.id.sync_task) {
            OnUpdateSync();
        } else {
            showTaskCompleteConfirmationDialog();
        }
    }

    /**
     * Shows the lines whose name, description or barcode hold the search text, in line order or
     * reversed.
     */
    private void filterLineItems() {
        // Called from onResume and the text watcher; before onCreateView there is no adapter, and
        // before loading there are no lines.
        if (mAdapter == null || mTask.getLineitems() == null) {
            return;
        }
        // Trimmed and lower-cased once; contains lower-cases each field, so " ABC " matches a name
        // "xAbCy".
        String query = mSearchOrScanView.getText().toString().trim().toLowerCase();
        List<LineItem> shown = new ArrayList<>();
        for (LineItem item : mTask.getLineitems()) {
            // An empty query shows every line.
            if (TextUtils.isEmpty(query) || contains(item.getItemName(), query)
                    || contains(item.getItemDesc(), query) || contains(item.getBarcode(), query)) {
                // Prepending reverses stored order: matching lines A, B, C are shown as C, B, A.
                if (mReverseSort) {
                    shown.add(0, item);
                } else {
                    shown.add(item);
                }
            }
        }
        mAdapter.setItems(shown);
    }

    private static boolean contains(String text, String query) {
        // A null field never matches, but an empty query still shows the line through the isEmpty
        // test.
        return text != null && text.toLowerCase().contains(query);
    }

    public void setActivityTitle() {
        // Skipped when detached or when the activity has no support action bar.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(createActivityTitle());
            Utilities.applyFontForToolbarTitle(getActivity(), mLightFont);
        }
    }

    /**
     * The task name with the picked lines out of all, e.g. "SO-1 (2/5)".
     */
    protected String createActivityTitle() {
        String title = mTask.getName();
        if (mTask.getLineitems() != null && mTask.getLineitems().size() > 0) {
            // Only a line whose status is Picked counts; a null or empty line list leaves the bare
            // name instead of "(0/0)".
            title = String.format("%s (%d/%d)", title, getNumberofQuantityForGivenStatus(Status.Picked), mTask.getLineitems().size());
        }
        return title;
    }

    /**
     * The number of lines in the given status.
     */
    protected int getNumberofQuantityForGivenStatus(Status status) {
        // Counts lines, not quantities; a null line list gives 0.
        int count = 0;
        if (mTask.getLineitems() != null) {
            for (LineItem item : mTask.getLineitems()) {
                if (item.getmItemStatus() == status) {
                    count++;
                }
            }
        }
        return count;
    }

    public void showTaskCompleteConfirmationDialog() {
        // This fragment is passed as the callback, so the answer arrives in
        // onUserResponseFromTaskDetailDialog.
        TaskDetailDialogs completePickListDialog = new TaskDetailDialogs(this.getContext(), this, TaskDetailDialogTypes.COMPLETETASKLIST);
        completePickListDialog.showConfirmationDialogue(getString(R.string.Complete_Confirmation), getString(R.string.Yes), getString(R.string.No));
        mCompletePickListThrown = true;
    }

    @Override
    public void onUserResponseFromTaskDetailDialog(TaskDetailDialogTypes dialogType, int userResponse) {
        if (dialogType == TaskDetailDialogTypes.COMPLETETASKLIST) {
            mCompletePickListThrown = false;
            // A response of 1 is taken as Yes; any other answer just closes the confirmation.
            if (userResponse == 1) {
                onCompleteTaskDialogUserSelectedYes();
            }
        } else if (userResponse == -1 && dialogType == TaskDetailDialogTypes.STALEDATADIALOG && getActivity() != null) {
            // OK closes the dialog too, so its closing alone is answered, once.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (userResponse == -1 && dialogType == TaskDetailDialogTypes.UNPAIRDIALOG) {
            throwDevicePairing();
        }
    }

    /**
     * Lines not wholly picked go to the discrepancy screen; with none, the task is sent as picked.
     */
    protected void onCompleteTaskDialogUserSelectedYes() {
        List<LineItem> discrepancyList = new ArrayList<>();
        for (LineItem item : mTask.getLineitems()) {
            // Any status other than Picked counts: lines Picked, Open and NotPicked give two
            // discrepancy lines and open the discrepancy screen.
            if (item.getmItemStatus() != Status.Picked) {
                discrepancyList.add(item);
            }
        }
        // With discrepancies but no host, nothing happens and the task stays as it was.
        if (!discrepancyList.isEmpty() && mCallbacks != null) {
            mCallbacks.LaunchDiscrepancyScreen(mTask, discrepancyList);
        } else if (discrepancyList.isEmpty()) {
            // Saved so onResponseTaskComplete can restore it if the server rejects the completion.
            mStatusBeforeComplete = mTask.getStatus();
            mTask.setStatus(Status.Picked);
            // mSyncInitiated is not set on this path, so the response is handled as a completion.
            savePicklist(false);
        }
    }

    /**
     * After the discrepancy screen: the task is done and the lines not worked on are not picked.
     */
    public void setStatusForOpenItems() {
        // Saved as on the no-discrepancy path, so an error on the completion that follows restores
        // it.
        mStatusBeforeComplete = mTask.getStatus();
        mTask.setStatus(Status.Picked);
        for (LineItem item : mTask.getLineitems()) {
            // Only Open lines change; lines already Picked or in other statuses keep theirs.
            if (item.getmItemStatus() == Status.Open) {
                item.setmItemStatus(Status.NotPicked);
            }
        }
    }

    /**
     * Sends the work done so far, keeping the task open here.
     */
    protected void OnUpdateSync() {
        // Set before posting so the response is read as a sync.
        mSyncInitiated = true;
        savePicklist(true);
    }

    protected String constructURLForSingleTask() {
        // Reads the realm ID from the stored company details, so it needs those details to exist.
        return URLBuilderHelper.constructURLForSingleTask(db.getDetails().getRealmID(), mTask.getId());
    }

    /**
     * Stores the lines, then posts the task to the server. A sync keeps the task here with what the
     * server returns; a completion removes it when the server accepts it.
     */
    public void savePicklist(boolean isSync) {
        // Lines are stored before any check, so the work is kept locally even when no request is
        // sent or it fails.
        db.updateLineItems(new ArrayList<>(mTask.getLineitems()));
        // Read once and reused for the request headers; the short-circuit below builds the URL
        // only when they exist.
        CompanyFileDetails details = db.getDetails();
        // No request is sent without company details, which the URL and the headers need.
        if (details == null || TextUtils.isEmpty(constructURLForSingleTask())) {
            return;
        }
        // Dismissed in onResponseTaskComplete; the text depends on whether this is a sync or a
        // completion.
        mProgressDialog = ProgressDialogEx.show(getContext(), getString(isSync ? R.string.sync_tasks : R.string.complete_task_progress));
        // The whole task is posted as JSON; TaskCompleteHandler hands the result to
        // onResponseTaskComplete.
        new VolleyRequestBuilder()
                .method(Request.Method.POST)
                .url(constructURLForSingleTask())
                .body(Task.JSONStringFromtask(mTask))
                .bodyContentType(getString(R.string.auth_config_content_type_json))
                .encodingToUse(getString(R.string.auth_config_encoding_to_use))
                .requestHeader(Utilities.getRequestHeader(details))
                .requestTag(updateTAG)
                .callback(new TaskCompleteHandler(this))
                .build()
                .startRequest();
    }

    @Override
    public void onResponseTaskComplete(PrcErrorMessage errorMessage, Map<String, String> responseHeaderMap, Task task) {
        ProgressDialogEx.dismiss(mProgressDialog);
        // Read and cleared first, so the next request starts as a completion unless OnUpdateSync
        // sets it again.
        boolean wasSync = mSyncInitiated;
        mSyncInitiated = false;
        if (errorMessage != null) {
            // Only a completion changed the status, so a failed sync leaves it alone.
            if (!wasSync && mStatusBeforeComplete != null) {
                mTask.setStatus(mStatusBeforeComplete);
                mStatusBeforeComplete = null;
            }
            // The error dialog needs an attached fragment for its context and strings.
            if (isAdded()) {
                showErrorMessage(errorMessage);
            }
        } else if (wasSync) {
            if (task != null) {
                // The server's copy of the task replaces the local one, and mTask takes its sync
                // token so it holds the newest one.
                db.addTaskInBatch(task, true, null, null, null);
                mTask.setSyncToken(task.getSyncToken());
            }
        } else {
            // The completed task leaves the local database before the host is told.
            db.batchDeleteTask(mTask);
            if (mCallbacks != null) {
                mCallbacks.onTaskComplete(mTask);
            }
        }
    }

    /**
     * A message per error, as the pack screen shows them: OK on stale data goes back to the list,
     * which refreshes; on a device no longer paired, to pairing.
     */
    private void showErrorMessage(PrcErrorMessage errorMessage) {
        // Errors other than the two named below keep a null type, so the answer to their dialog
        // matches no branch in onUserResponseFromTaskDetailDialog and only closes it.
        TaskDetailDialogTypes type = null;
        int message = R.string.serverIssue;
        if (errorMessage == PrcErrorMessage.NO_INTERNET) {
            message = R.string.ConErrorMsg1;
        } else if (errorMessage == PrcErrorMessage.ERROR_INVALID_SYNC_TOKEN) {
            type = TaskDetailDialogTypes.STALEDATADIALOG;
            message = R.string.task_already_updated;
        } else if (errorMessage == PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED) {
            type = TaskDetailDialogTypes.UNPAIRDIALOG;
            message = R.string.unpairDevice;
        }
        new TaskDetailDialogs(getContext(), this, type).showErrorDialogue(getString(message));
    }

    private class LineItemAdapter extends TwoLineRowAdapter<LineItem> {
        LineItemAdapter() {
            super(mLightFont);
        }

        @Override
        void bind(LineItem item, TextView name, TextView detail) {
            name.setText(item.getItemName());
            // A null or empty bin, a null unit of measure and a null status are all shown as empty
            // text.
            String bin = TextUtils.isEmpty(item.getBinLocation()) ? "" : item.getBinLocation();
            detail.setText(getString(R.string.lineitem_detail_format, Utilities.formatQuantity(item.getQtyPicked()),
                    Utilities.formatQuantity(item.getQtyToPick()), item.getUom() == null ? "" : item.getUom(), bin,
                    item.getmItemStatus() == null ? "" : item.getmItemStatus().name()));
        }

        @Override
        void onRowClicked(LineItem item) {
            // A row tap hands the task and the tapped line to the host.
            if (mCallbacks != null) {
                mCallbacks.onLineItemSelected(mTask, item);
            }
        }
    }
}
