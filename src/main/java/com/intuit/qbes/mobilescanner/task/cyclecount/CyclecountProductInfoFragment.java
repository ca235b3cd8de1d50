/*
 * Adapts the shared product detail screen to cycle counting: it inflates its own layout, finds the
 * location and divider views, and changes how a line item's status, notes and back navigation are
 * handled. A line item already in Complete status is left as it is: its status and notes are not
 * changed, and shouldUpdateQtyPicked reports false. Edits set isDirty, which ProcessBackClick
 * checks to choose between the save/discard dialog and closing the activity.
 */
package com.intuit.qbes.mobilescanner.task.cyclecount;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intuit.qbes.mobilescanner.ProductInfoFragment;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.Status;

public class CyclecountProductInfoFragment extends ProductInfoFragment {

    @Override
    protected boolean inflateParentView(LayoutInflater inflater, ViewGroup container) {

        // Stored in the inherited view field, which loadChildViewBasedOnTaskType then searches for
        // its child views.
        view = inflater.inflate(R.layout.fragment_product_info_cyclecount, container, false);
        return true;

    }

    @Override
    protected void loadChildViewBasedOnTaskType() {

        mLocation = (TextView) view.findViewById(R.id.item_location);
        mDividerBelowSpinner = view.findViewById(R.id.dividerAfterSpinner);

    }

    @Override
    protected void saveDiscardDialog() {

        showSaveDiscardDialog(getString(R.string.ItemDetailSaveCount), getString(R.string.COUNT));
        // Records that the save/discard dialog is showing; the flag belongs to the base class.
        mSaveDiscardThrown = true;

    }

    @Override
    protected void determineItemStatus(Double safeExpectedQtycounted, Double safeActualQtycounted) {

        if (mlineItem.getmItemStatus() == Status.Complete) {

            return;
        }

        Status itemStatus;

        // Double.compare needs exact equality and unboxes both values, so a null quantity would
        // throw. For example, 5.0 against 5.0 gives Counted, and 5.0 against 4.5 gives
        // CountedPendingReview.
        if (Double.compare(safeExpectedQtycounted, safeActualQtycounted) == 0) {
            itemStatus = Status.Counted;
        } else {
            itemStatus = Status.CountedPendingReview;
        }

        mlineItem.setmItemStatus(itemStatus);

    }

    @Override
    protected void ProcessBackClick() {

        if (isDirty) {

            saveDiscardDialog();
        } else {

            finishActivity();
        }
    }

    @Override
    protected void manageLocationView()
    {
        // The location text and header get the light font only when the item has a bin location;
        // otherwise the whole location view is hidden.
        if (!TextUtils.isEmpty(mlineItem.getBinLocation())) {

            if (mLocation != null) {
                mLocation.setText(mlineItem.getBinLocation());
                mLocation.setTypeface(mLightFont);
            }

            if (mLocationHeader != null) {
                mLocationHeader.setTypeface(mLightFont);
            }

        } else {

            hideLocationView();
        }
    }

    @Override
    public boolean shouldUpdateQtyPicked() {
        if (mlineItem.getmItemStatus() != Status.Complete) {
            return true;
        }

        return false;
    }

    @Override
    public void updateNotesInLineItem(String notesToUpdate) {

        if (mlineItem.getmItemStatus() == Status.Complete) {
            return;
        }

        // A null stored note counts as empty, so writing an empty note over null does not mark the
        // screen dirty.
        if (!TextUtils.equals(mlineItem.getNotes() == null ? "" : mlineItem.getNotes(), notesToUpdate)) {
            isDirty = true;
        }
        // The note is stored even when unchanged. The icon switches to notes_added only for
        // non-empty text and is not switched back here.
        mlineItem.setNotes(notesToUpdate);
        if (!TextUtils.isEmpty(notesToUpdate)) {
            if (noteMenu != null) {
                noteMenu.setIcon(R.drawable.notes_added);
            }
        }
    }
}
