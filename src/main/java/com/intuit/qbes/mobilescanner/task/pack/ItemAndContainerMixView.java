/*
 * Runs the packing screen for a pack or express-pack task. It shows the parent's item list with
 * add-to-package and done buttons, and hosts the container list as a child fragment. Done opens a
 * confirmation or warning dialog, and "yes" rebuilds the task from stored containers and line
 * items and derives its status. Items not fully packed go to the discrepancy screen; a Packed task
 * is posted to the server behind a progress dialog, and the reply arrives in
 * onResponseTaskComplete. Success deletes the local task and notifies the host, while errors pick
 * one of several service error dialogs.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.android.volley.Request;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.Dialogs.OutOfMemoryAPPExitDialog;
import com.intuit.qbes.mobilescanner.Dialogs.ProgressDialogEx;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.ServiceErrorDialogs;
import com.intuit.qbes.mobilescanner.DiscrepancyFragment;
import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.ContainerItem;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.PrcErrorMessage;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.model.TaskForPartialUpdate;
import com.intuit.qbes.mobilescanner.networking.TaskCompleteHandler;
import com.intuit.qbes.mobilescanner.networking.URLBuilderHelper;
import com.intuit.qbes.mobilescanner.networking.VolleyRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * View to Maintain the container list and also allow the user to
 * pick item and assign to those containers
 */
public class ItemAndContainerMixView extends DetailPacklistFragment implements TaskCompleteHandler.Callback, ServiceErrorDialogs.ServiceErrorDialogsCallbacks {

    /**
     * Tag given to every update request this screen sends.
     */
    private static final String updateTAG = "UpdateTask";
    /**
     * One builder is kept for the fragment's lifetime, and each send configures it again through
     * the full chain in requestAndRegisterWithVolleyForResponse.
     */
    private VolleyRequestBuilder volleyRequestBuilder = new VolleyRequestBuilder();
    @BindView(R.id.add_to_package)
    protected Button mAddPackage;
    @BindView(R.id.done_packing)
    protected Button mDonePacking;

    /**
     * Held so that the response handler or the error path can dismiss the dialog shown when the
     * task is sent.
     */
    private Dialog mProgressDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The buttons are used right after this call, so the parent's onCreateView must already
        // have bound them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAddPackage.setVisibility(View.VISIBLE);
        mDonePacking.setVisibility(View.VISIBLE);
        // Clicks on both buttons reach onClick below, whose switch handles their ids.
        InstrumentationCallbacks.setOnClickListenerCalled(mAddPackage,this);
        InstrumentationCallbacks.setOnClickListenerCalled(mDonePacking,this);
        return view;
    }

    @Override
    protected List<LineItem> getLineItems() {
        // Only the task's unpacked items feed the list, loaded through its partial-update form.
        TaskForPartialUpdate task = taskRepository.getTaskWithUnPackedItemsForPartialUpdate(mTask.getId());
        return task.getLineitems();
    }


    /**
     * On start lifecycle callback
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the container list fragment is replaced each time the screen
        // starts again.
        initialize();
    }

    @Override
    public void onClick(View view) {
        // One handler serves both buttons and the yes and no buttons of the confirmation dialog,
        // which gets this fragment as its listener.
        switch ((view.getId())) {

            case R.id.add_to_package:
                launchContainerCreationFragment(null, null);
                break;

            case R.id.done_packing:
                alertUserBeforePackTaskComplete();
                break;

            case R.id.confirmationYes:
                // The dialog is dismissed before completion starts, so it is gone before the
                // discrepancy screen or the progress dialog appears.
                mConfirmPackingDialog.dismissDialog();
                completePacklist();
                break;

            case R.id.confirmationNo:
                mConfirmPackingDialog.dismissDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDeviceUnPairDialogUserResponse() {
        throwDevicePairing();

    }

    @Override
    public void onStaleDataDialogUserResponse() {
        // Ends the hosting activity with RESULT_OK after the stale-data dialog, and does nothing
        // once the fragment is detached.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onResponseTaskComplete(PrcErrorMessage inError, Map<String, String> responseData, Task task) {
        // The database handler may not exist yet when the reply arrives, so it is created here
        // from the context.
        if (db == null) {
            db = new DatabaseHandler(getContext());
        }
        if (inError != null) {
            handleErrorMessage(inError);
        } else {
            // On success the local task is deleted first, then the host is told, then the progress
            // dialog is closed; on error, handleErrorMessage closes it instead.
            db.batchDeleteTask(mTask);
            if (mCallbacks != null) {
                mCallbacks.onTaskComplete(mTaskType, mTask);
            }
            dismissDialog();
        }
    }

    /**
     * Sends the task without evaluating it again, for use once the discrepancy screen is done.
     */
    public void completePacklistAfterDiscrepancy() {
        sendPacklist();
    }


    @Override
    public void initialize() {
        // The parent's setup runs first, then the container list is placed in its child container.
        super.initialize();
        launchContainerListFragment();

    }

    @Override
    protected void enableActionButtons() {
        // Add-to-package works only while at least one item is selected; alpha 0.5 greys it out
        // when disabled.
        if (mSelectedItems.size() == 0) {
            mAddPackage.setEnabled(false);
            mAddPackage.setAlpha(0.5f);
        } else {
            mAddPackage.setEnabled(true);
            mAddPackage.setAlpha(1.0f);
        }
    }


    @Override
    protected void enableUIElements() {
        if (mTask != null) {
            // A null or empty address hides the address field and shows the not-available label
            // instead.
            if (TextUtils.isEmpty(mTask.getAddress())) {
                mShippingAddress.setVisibility(View.GONE);
                mShippingAddressNotAvailable.setVisibility(View.VISIBLE);

            } else {
                mShippingAddress.setText(mTask.getAddress());
                mShippingAddress.setVisibility(View.VISIBLE);
                mShippingAddressNotAvailable.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Uses the child fragment manager, so the container list lives inside this fragment's own
     * layout under the "Package Info" tag.
     */
    private void launchContainerListFragment() {
        ContainerListFragment containerListFragment = ContainerListFragment.newInstance(mTask);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.containerlist_fragment, containerListFragment, "Package Info");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The progress dialog is shown before the asynchronous request starts, and the reply or the
     * error path closes it.
     */
    private void sendPacklist() {
        showProgressDialog();
        requestAndRegisterWithVolleyForResponse();
    }

    /*To build Task JSON*/
    private void buildTaskWithContainersAndItems() {
        // Containers are read fresh from the repository and attached to the task, replacing any
        // list it held before.
        ArrayList<Container> containers = containerRepository.getContainers(mTask.getId());
        mTask.setContainers(containers);
        List<LineItem> lineItems = taskRepository.allLineItems(mTask.getId(), mTaskType == TASKTYPE.EXPRESSPACK);
        if (mTaskType == TASKTYPE.EXPRESSPACK) {
            if (mTask.getContainers() != null) {
                // Express pack only: each line item's qtyInContainers grows by the quantity of
                // every container item with a matching line item id, across all containers.
                // Example: a line with 0 in containers that sits in two containers with 2 and 3
                // ends at 5. The sum starts from the line's current value.
                for (int i = 0; i < lineItems.size(); i++) {
                    LineItem lineItem = lineItems.get(i);
                    for (int j = 0; j < mTask.getContainers().size(); j++) {
                        Container container = mTask.getContainers().get(j);
                        for (int k = 0; k < container.getItems().size(); k++) {
                            ContainerItem item = container.getItems().get(k);
                            if (lineItem.getId() == item.getLineItemId()) {
                                lineItem.setQtyInContainers(Utilities.add(lineItem.getQtyInContainers(), item.getQuantity()));
                            }
                        }
                    }
                    lineItems.set(i, lineItem);
                }
            }
        }
        mTask.setLineitems(lineItems);
    }

    // Method to check the discrepancy
    private void completePacklist() {
        // Rebuilds the task, sets its status and replaces mDiscrepancyList, all before the list is
        // tested.
        evaluateTaskStatusAndDiscrepany();
        if (!mDiscrepancyList.isEmpty()) {
            launchDiscrepancyScreen(mTask, mDiscrepancyList);
        } else if (mTask.getStatus() == Status.Packed) {
            sendPacklist();
        }
    }


    /**
     * Evaluates the task status from its line items and collects the items with discrepancies.
     */
    private void evaluateTaskStatusAndDiscrepany() {
        // The fresh list replaces mDiscrepancyList only when the task has line items; with none,
        // both the list and the task status keep their earlier values.
        ArrayList<LineItem> localDiscrepancyList = new ArrayList<>();
        buildTaskWithContainersAndItems();
        int taskLevelItemsWithStatusPacked = 0;
        int taskLevelItemsWithStatusPartiallyPacked = 0;
        List<LineItem> lineItemList = mTask.getLineitems();
        if (lineItemList != null && !lineItemList.isEmpty()) {
            for (int i = 0; i < lineItemList.size(); i++) {
                LineItem item = lineItemList.get(i);
                // Sent-for-pack statuses are reset first, so such items count as not packed and as
                // discrepancies.
                setSentForPackAsNotPacked(item);
                if (hasdiscrepancy(item)) {
                    localDiscrepancyList.add(item);
                }
                if (item.getmItemStatus() == Status.Packed) {
                    taskLevelItemsWithStatusPacked++;
                } else if (item.getmItemStatus() == Status.PartiallyPacked) {
                    taskLevelItemsWithStatusPartiallyPacked++;
                }
            }
            // mark the task as packed only when all items are packed
            // else if none of the item is packed mark the task as not packed
            // else when atleast a item is packed mark task as partially pakced
            Status taskStatus = Status.PartiallyPacked;
            // Example: 3 of 3 packed gives Packed; 0 packed and 0 partial gives NotPacked; 1 of 3
            // packed, or 0 packed with 1 partial, gives PartiallyPacked.
            if (taskLevelItemsWithStatusPacked == lineItemList.size()) {
                taskStatus = Status.Packed;
            } else if (taskLevelItemsWithStatusPacked == 0 && taskLevelItemsWithStatusPartiallyPacked == 0) {
                taskStatus = Status.NotPacked;
            }
            mTask.setStatus(taskStatus);
            mDiscrepancyList = localDiscrepancyList;
        }
    }

    /**
     * Both sent statuses become NotPacked; null lines and other statuses are left as they are.
     */
    private void setSentForPackAsNotPacked(LineItem lineItem) {
        if (lineItem != null &&
                lineItem.getmItemStatus() == Status.SentForPack) {
            lineItem.setmItemStatus(Status.NotPacked);
        } else if (lineItem != null
                && lineItem.getmItemStatus() == Status.SentForExpressPack) {
            lineItem.setmItemStatus(Status.NotPacked);
        }
    }

    private boolean hasdiscrepancy(LineItem lineItem) {
        // Any status other than Packed, PartiallyPacked included, counts as a discrepancy.
        return lineItem.getmItemStatus() != Status.Packed;
    }

    /**
     * Sets each line's picked quantity to its express-packed quantity plus its quantity in
     * containers, summed with Utilities.add; for example 2 + 3 gives 5.
     */
    private void setQtyPackedValues(Task task) {
        List<LineItem> lineItemList = task.getLineitems();
        for (int i = 0; i < lineItemList.size(); i++) {
            LineItem lineItem = lineItemList.get(i);
            lineItem.setQtyPicked(Utilities.add(lineItem.getExpressPackedQty(), lineItem.getQtyInContainers()));
        }

        task.setLineitems(lineItemList);
    }

    private void requestAndRegisterWithVolleyForResponse() {
        // The handler gets this fragment as its callback, so the reply arrives in
        // onResponseTaskComplete.
        TaskCompleteHandler listener = new TaskCompleteHandler(ItemAndContainerMixView.this);
        final CompanyFileDetails details = db.getDetails();
        // No request is sent without company details, because they are needed for the URL and the
        // request header.
        if (details == null) {
            // Logged only, so nothing is sent and no reply callback follows.
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "Company Details are null on Update Network Call", null);
            return;
        }
        final String url = URLBuilderHelper.constructURLForSingleTask(details.getRealmID(), mTask.getId());

        // Picked quantities are filled in only for express pack, just before serialization, so the
        // JSON body carries them.
        if (mTaskType == TASKTYPE.EXPRESSPACK) {
            setQtyPackedValues(mTask);
        }
        String body = Task.JSONStringFromtask(mTask);
        // An empty URL means no request is sent.
        if (!TextUtils.isEmpty(url)) {
            volleyRequestBuilder
                    .method(Request.Method.POST)
                    .url(url)
                    .body(body)
                    .bodyContentType(getContext().getString(R.string.auth_config_content_type_json))
                    .encodingToUse(getContext().getString(R.string.auth_config_encoding_to_use))
                    .requestHeader(Utilities.getRequestHeader(details))
                    .requestTag(updateTAG)
                    .callback(listener)
                    .build()
                    .startRequest();
        }

    }

    private void showProgressDialog() {
        // Any task type other than PACK gets the express-pack message.
        if (mTaskType == TASKTYPE.PACK) {
            mProgressDialog = ProgressDialogEx.show(getContext(), getString(R.string.sync_packlist));
        } else {
            mProgressDialog = ProgressDialogEx.show(getContext(), getString(R.string.sync_expresspacklist));
        }
    }

    private void dismissDialog() {
        // Null when no progress dialog has been shown yet.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Picks which dialog guards completion; both route yes and no to onClick, so either leads to
     * completePacklist on yes. Task types other than PACK and EXPRESSPACK get no dialog.
     */
    private void alertUserBeforePackTaskComplete() {
        boolean isAnyItemSelected = false;
        if (mTaskType == TASKTYPE.PACK) {

            for (int i = 0; i < mLineItems.size(); i++) {
                LineItem model = mLineItems.get(i);
                // Any line with a selected quantity above zero shows the warning about packed
                // items not added to a container.
                if (Double.compare(model.getActualQuantitySelected(), 0.0) > 0) {
                    isAnyItemSelected = true;
                    break;
                }
            }

            if (isAnyItemSelected) {
                showWarningToPackDialog();
            } else {
                showConfirmPackingDialog();
            }

        }

        if (mTaskType == TASKTYPE.EXPRESSPACK) {

            for (int i = 0; i < mLineItems.size(); i++) {
                LineItem model = mLineItems.get(i);
                // Here the test is the express-packed quantity plus the quantity in containers.
                // Example: 0 + 2 is above zero, so the warning is shown.
                if (Double.compare((model.getExpressPackedQty() + model.getQtyInContainers()), 0.0) > 0) {
                    isAnyItemSelected = true;
                    break;
                }
            }

            if (isAnyItemSelected) {
                showWarningToPackDialog();
            } else {
                showConfirmPackingDialog();
            }
        }
    }

    private void handleErrorMessage(PrcErrorMessage errorMessage) {
        // The progress dialog is closed first on every error path.
        dismissDialog();
        // The known error codes each get their own dialog, and every other error falls through to
        // the server-issue dialog.
        if (errorMessage == PrcErrorMessage.NO_INTERNET) {
            NoInternetDialog();
        } else if (errorMessage == PrcErrorMessage.ERROR_INVALID_SYNC_TOKEN) {
            staleDataDialog();
        } else if (errorMessage == PrcErrorMessage.ERROR_DEVICE_NOTAUTHORIZED) {
            unPairDialog();
        } else if (errorMessage == PrcErrorMessage.OUT_OF_MEMORY_ERROR) {
            // out of memory: show the exit dialog, or exit the app if even that fails
            try {
                new OutOfMemoryAPPExitDialog().showDialogInUIThread(getContext());
            } catch (OutOfMemoryError error) {
                System.exit(0);
            }
        } else {
            ServerIssueDialog();
        }
    }

    private void unPairDialog() {
        // Passes this fragment as the callback, so the user's response comes back through the
        // ServiceErrorDialogsCallbacks methods above.
        ServiceErrorDialogs dialog = new ServiceErrorDialogs(getContext(), this);
        dialog.dialogType(ServiceErrorDialogTypes.UNAUTHORIZED).showErrorDialog(getString(R.string.unpairDevice));
    }

    private void staleDataDialog() {
        ServiceErrorDialogs dialog = new ServiceErrorDialogs(getContext(), this);
        dialog.dialogType(ServiceErrorDialogTypes.STALE_DATA).showErrorDialog(getString(R.string.packlist_already_updated));
    }

    private void NoInternetDialog() {
        ServiceErrorDialogs dialog = new ServiceErrorDialogs(getContext(), this);
        dialog.dialogType(ServiceErrorDialogTypes.NO_INTERNET).showErrorDialog(getString(R.string.ConErrorMsg1));
    }

    private void ServerIssueDialog() {
        ServiceErrorDialogs dialog = new ServiceErrorDialogs(getContext(), this);
        dialog.dialogType(ServiceErrorDialogTypes.SERVER_ERROR).showErrorDialog(getString(R.string.serverIssue));
    }

    private void showConfirmPackingDialog() {

        String mMessage = getString(R.string.complete_confirmation_packlist);
        final String mPositiveButtonText = getString(R.string.Yes);
        final String mNegativeButtonText = getString(R.string.No);
        // Each call replaces mConfirmPackingDialog, so the dismiss in onClick targets the dialog
        // shown most recently.
        mConfirmPackingDialog = new ErrorAndWarningHandler();
        mConfirmPackingDialog.confirmationDialogue(getContext(), this, mMessage, mPositiveButtonText, mNegativeButtonText,
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    private void showWarningToPackDialog() {

        String mMessage = getString(R.string.warning_packeditems_notaddedto_container);
        final String mPositiveButtonText = getString(R.string.Yes);
        final String mNegativeButtonText = getString(R.string.No);
        // Shares mConfirmPackingDialog and the yes/no handling with the plain confirmation, so
        // only the message differs.
        mConfirmPackingDialog = new ErrorAndWarningHandler();

        mConfirmPackingDialog.confirmationDialogue(getContext(), this, mMessage, mPositiveButtonText, mNegativeButtonText,
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
    }

    // launch Discrepancy Fragment
    private void launchDiscrepancyScreen(Task mTask, ArrayList<LineItem> mDiscrepancyList) {
        // The class's canonical name is the tag, so a discrepancy fragment already in the manager
        // is reused instead of created.
        String discrepanytag = DiscrepancyFragment.class.getCanonicalName();
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(discrepanytag);
        if (fragment == null) {
            try {
                fragment = DiscrepancyFragment.newInstance(mTask, mDiscrepancyList);
            } catch (Exception e) {
                APMLogger.getInstance().reportException(null,e);
                e.printStackTrace();
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Uses getFragmentManager, not the child manager, to replace the item list container; the
        // named back-stack entry lets back return to this screen.
        transaction.replace(R.id.itemlist_fragment, fragment, discrepanytag);
        transaction.addToBackStack(discrepanytag);
        transaction.commit();
    }


    /**
     * Just to show UI elements in expresspack mode
     */
    @Override
    protected void enableUIElementsExpressPack() {
        // Acts only for an express-pack task; other types leave the UI unchanged.
        if (mTask != null) {
            if (mTaskType == TASKTYPE.EXPRESSPACK) {
                enableUIElements();
                mExpressPackItemNameLabel.setVisibility(View.VISIBLE);
                mExpressPackQuantityLabel.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void enableActionButtonsForExpressPack() {
        for (LineItem item : mLineItems) {
            // Both buttons are enabled only when no line's express-packed quantity is over its
            // limit, the picked quantity not yet in containers, as its row checks it. One line
            // over leaves them unchanged. An empty list enables them.
            if (item.getActualQuantitySelected() < item.getExpressPackedQty()) {
                return;
            }
        }
        mAddPackage.setEnabled(true);
        mAddPackage.setAlpha(1.0f);
        mDonePacking.setEnabled(true);
    }

    @Override
    public void disableActionButtonsForExpressPack() {
        // Disables both buttons unconditionally and greys out add-to-package.
        mAddPackage.setEnabled(false);
        mAddPackage.setAlpha(0.5f);
        mDonePacking.setEnabled(false);
    }

    @Override
    public void enableAddpackageButtonForExpressPack() {
        // Uses the same per-line check as enableActionButtonsForExpressPack but touches only the
        // add-to-package button.
        for (LineItem item : mLineItems) {
            if (item.getActualQuantitySelected() < item.getExpressPackedQty()) {
                return;
            }
        }
        mAddPackage.setEnabled(true);
        mAddPackage.setAlpha(1.0f);
    }

    @Override
    public void disableAddpackageButtonForExpressPack() {
        // The button stays enabled while any line is flagged shouldBePacked, and is disabled only
        // when none is, including an empty list.
        for (LineItem item : mLineItems) {
            if (item.isShouldBePacked()) {
                return;
            }
        }
        mAddPackage.setEnabled(false);
        mAddPackage.setAlpha(0.5f);
    }
}
