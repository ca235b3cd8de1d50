/*
 * Adapts the shared pick-list task screen to a cycle-count task: it hides the sort and search
 * controls, builds a title that shows counting progress, and runs its own completion flow.
 * Completing asks for confirmation, then either sends line items that are not counted to the
 * discrepancy screen or, when every line item is counted or complete, marks the task Counted and
 * saves it. setStatusForOpenItems also marks the task Counted and turns Open items into
 * CountedPendingReview with a not-counted note. A sync sets CountInProgress and then saves with
 * the flag set to true.
 */
package com.intuit.qbes.mobilescanner.task.cyclecount;

import android.text.TextUtils;
import android.view.View;

import com.intuit.qbes.mobilescanner.Dialogs.TaskDetailDialogTypes;
import com.intuit.qbes.mobilescanner.Dialogs.TaskDetailDialogs;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.TaskPickListFragment;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.networking.URLBuilderHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskCycleCountFragment extends TaskPickListFragment {

    @Override
    protected void OnUpdateSync() {

        mSyncInitiated = true;
        // The status is set before savePicklist so that the saved task carries CountInProgress.
        mTask.setStatus(Status.CountInProgress);
        savePicklist(true);
    }

    @Override
    protected void setUpUIBasedOnTaskType(TASKTYPE mTask) {

        mLayoutForSort.setVisibility(View.GONE);
        mReverseSortingOption.setVisibility(View.GONE);
        mSearchOrScanView.setVisibility(View.GONE);
        mSearchImageView.setVisibility(View.GONE);
        mClearSerachView.setVisibility(View.GONE);
        mHorizontalLineBelowSerchView.setVisibility(View.GONE);
        mSearchOrScanView.setTypeface(mLightFont);
    }

    @Override
    protected String createActivityTitle() {

        String title = mTask.getName();
        // A null or empty name is returned as it is, without progress.
        if (!TextUtils.isEmpty(title)) {
            // Names longer than 21 characters are cut to 18 and given "...", making 21 characters:
            // a 30-character name becomes its first 18 characters plus the dots.
            if(title.length() > 21) {
                title = title.substring(0,18).concat("...");
            }
            if (mTask.getLineitems() != null && mTask.getLineitems().size() > 0) {
                // The two status figures are added and shown over the line-item count; for
                // example, 3 plus 1 with 10 line items appends " (4/10)".
                int fullQuantity = getNumberofQuantityForGivenStatus(Status.Counted) + getNumberofQuantityForGivenStatus(Status.CountedPendingReview);
                String quantityString = " (" + fullQuantity + "/" + mTask.getLineitems().size() + ")";
                title = String.format("%s%s", title, quantityString);
            }
        }
        return title;
    }

    @Override
    public void showTaskCompleteConfirmationDialog() {

        String dialogMessage = getString(R.string.Complete_Confirmation_CC);

        TaskDetailDialogs completePickListDialog  = new TaskDetailDialogs(this.getContext(), this, TaskDetailDialogTypes.COMPLETETASKLIST);
        completePickListDialog.showConfirmationDialogue(dialogMessage, getString(R.string.Yes), getString(R.string.No));

        // Tells the base class the completion dialog is showing.
        mCompletePickListThrown = true;
    }

    @Override
    protected void onCompleteTaskDialogUserSelectedYes() {

        List<LineItem> mDiscrepancyList = new ArrayList<>();
        int counter = 0;

        for (int i = 0; i < mTask.getLineitems().size(); i++) {

            LineItem mItem = mTask.getLineitems().get(i);

            // Counted, CountedPendingReview and Complete items are tallied; every other status
            // goes to the discrepancy list.
            if (mItem.getmItemStatus() == Status.Counted || mItem.getmItemStatus() == Status.CountedPendingReview ||
                                                                    mItem.getmItemStatus() == Status.Complete) {
                counter++;
                continue;
            }

            mDiscrepancyList.add(mItem);
        }

        // If there are discrepancies but mCallbacks is null, nothing is launched and the task
        // status stays as it was.
        if (!mDiscrepancyList.isEmpty() && mCallbacks != null) {

            mCallbacks.LaunchDiscrepancyScreen(mTask, mDiscrepancyList);
        } else if (counter == mTask.getLineitems().size()) {

            mTask.setStatus(Status.Counted);
        }

        // The save runs whenever the status is Counted, including when it was already Counted
        // before this call.
        if (mTask.getStatus() == Status.Counted) {

            savePicklist(false);
        }
    }

    @Override
    public void setStatusForOpenItems() {
        // The task is marked Counted before its items are changed, and nothing is saved here.
        mTask.setStatus(Status.Counted);
        List<LineItem> items = mTask.getLineitems();
        for(int i =0; i<items.size(); i++) {
            if(items.get(i).getmItemStatus()== Status.Open){
                items.get(i).setmItemStatus(Status.CountedPendingReview);
                // Existing non-empty notes are kept; only null or empty notes get the not-counted
                // text.
                if(items.get(i).getNotes() == null || items.get(i).getNotes().isEmpty()){
                    items.get(i).setNotes(getString(R.string.not_counted));
                }
            }
        }
    }

    @Override
    protected  String constructURLForSingleTask() {

        // Built from the realm id stored in db details and the current task's id.
        return URLBuilderHelper.constructURLForSingleCycleCountTask(db.getDetails().getRealmID(), mTask.getId());
    }
}
