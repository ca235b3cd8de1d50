/*
 * Renders one cycle-count task card. The constructor binds the card's child views through
 * ButterKnife, loads the light font and attaches itself to the card for clicks. bindTask stores
 * the task and refreshes the name, item count and optional notes row, so a reused holder shows the
 * new task after another bindTask call. A click reports the currently bound task with the
 * CYCLECOUNT type to the callback, if one was supplied.
 */
package com.intuit.qbes.mobilescanner.task.cyclecount;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.task.pack.TasklistAdapter;

public class CyclecountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TasklistAdapter.Callback mCallback;

    @BindView(R.id.cyclecount_name)
    protected TextView mCyclecountName;

    @BindView(R.id.cyclecount_number_of_items)
    protected TextView mCyclecountItems;

    @BindView(R.id.cyclecount_notes_icon)
    protected ImageView mCyclecountNoteIcon;

    @BindView(R.id.cyclecount_note_text)
    protected TextView mCyclecountNoteText;

    private Task mCycleCountTask;

    private Typeface mLightFont;

    public CyclecountViewHolder(View itemView, TasklistAdapter.Callback callback) {
        super(itemView);
        // Must run before the font lookup below, which takes its context from the bound name view.
        ButterKnife.bind(this, itemView);
        mCallback = callback;
        mLightFont = FontManager.getLightFont(mCyclecountName.getContext());
        InstrumentationCallbacks.setOnClickListenerCalled(itemView, this);
    }

    @Override
    public void onClick(View view) {
        // With a null callback taps do nothing; a tap before bindTask would report a null task.
        if (mCallback != null) {
            mCallback.onClickOfTaskCard(TASKTYPE.CYCLECOUNT, mCycleCountTask);
        }
    }

    private void populateData() {

        mCyclecountName.setText(mCycleCountTask.getName());

        // The count is turned into a string because setText with a bare int would be read as a
        // resource id.
        mCyclecountItems.setText(String.valueOf(mCycleCountTask.getTotalitems()));
        mCyclecountName.setVisibility(View.VISIBLE);
        mCyclecountItems.setVisibility(View.VISIBLE);

        // Only a null note hides the row; an empty string still shows the icon with blank text.
        if (mCycleCountTask.getNotes() != null) {

            mCyclecountNoteText.setText(mCycleCountTask.getNotes());
            mCyclecountNoteText.setVisibility(View.VISIBLE);
            mCyclecountNoteIcon.setVisibility(View.VISIBLE);
        } else {
            mCyclecountNoteText.setVisibility(View.GONE);
            mCyclecountNoteIcon.setVisibility(View.GONE);
        }

        // The font is applied on every bind, so reused holders also get it.
        setTypeFace();
    }

    private void setTypeFace() {

        mCyclecountName.setTypeface(mLightFont);
        mCyclecountItems.setTypeface(mLightFont);
        mCyclecountNoteText.setTypeface(mLightFont);
    }

    public void bindTask(Task task) {
        mCycleCountTask = task;
        populateData();
    }
}
