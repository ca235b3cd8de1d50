/*
 * Hosts one task's screens in the single container flProdInfo. The task's fragment from
 * TaskFragmentFactory sits at the bottom under TASK_TAG, and the product info, bin and discrepancy
 * fragments are stacked over it with back stack entries. The fragments report through the three
 * callback interfaces. The activity pops the top fragment, then reaches the one beneath by id or
 * tag to pass the result on. Back and Up go to the product info or bin fragment when one is on
 * top, so those screens handle unsaved edits themselves, and a completed task ends the activity
 * with RESULT_OK.
 */
package com.intuit.qbes.mobilescanner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.intuit.qbes.mobilescanner.Builder.ProductInfoActivityBuilder;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of one pick, receive, cycle count or express pack task: its lines, then one line's
 * product info, then the discrepancies before it is completed.
 */
public class DetailPicklistActivity extends AppCompatActivity
        implements TaskPickListFragment.Callbacks, DiscrepancyFragment.Callbacks, SelectBinFragment.Callback {

    /**
     * Tag by which onCompleteDiscrepancyPicklist finds the task fragment again once the screens
     * above it are popped.
     */
    private static final String TASK_TAG = "TaskPickListFragment";
    /**
     * Read from the intent, with PICK as the default, and passed on to every product info screen
     * this activity opens.
     */
    private TASKTYPE mTaskType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Task task = getIntent().getParcelableExtra(TaskFragmentFactory.EXTRA_PICKLIST);
        mTaskType = TASKTYPE.fromInt(getIntent().getIntExtra(TaskFragmentFactory.TASK_TYPE, TASKTYPE.PICK.getCode()));
        // After recreation the fragment manager has restored the fragments already.
        if (savedInstanceState == null) {
            // Replace without a back stack entry makes the task fragment the base, so back from it
            // finishes the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flProdInfo, TaskFragmentFactory.getInstance(task, mTaskType), TASK_TAG)
                    .commit();
        }
    }

    @Override
    public void onLineItemSelected(Task task, LineItem lineItem) {
        // A line opened from the list counts as not scanned and has no UPCs. showBin is true only
        // when the task's text equals "true", ignoring case; null or any other text gives false.
        ProductInfoActivityBuilder builder = new ProductInfoActivityBuilder().lineItem(lineItem).isScanned(false)
                .taskType(mTaskType).siteId(task.getSiteId()).showBin(Boolean.parseBoolean(task.getShowBin()))
                .upcList(new ArrayList<String>()).build();
        showOnTop(ProductInfoFactory.newInstance(builder));
    }

    @Override
    public void LaunchDiscrepancyScreen(Task task, List<LineItem> discrepancyList) {
        // The discrepancy screen goes over the task screen with a back stack entry, so back
        // returns to the lines.
        showOnTop(DiscrepancyFragment.newInstance(task, new ArrayList<>(discrepancyList)));
    }

    /**
     * Back from the bins to the line's product info, with the bin chosen (none tapped: the line's
     * bin stays).
     */
    @Override
    public void onBinSelected(long binId, String binName) {
        // The pop runs at once rather than being queued, so SelectBinFragment has left the
        // container and the lookup below finds the product info again. A queued pop would leave
        // the bin screen there, and the cast would fail.
        getSupportFragmentManager().popBackStackImmediate();
        ProductInfoFragment info = (ProductInfoFragment) getSupportFragmentManager().findFragmentById(R.id.flProdInfo);
        if (!TextUtils.isEmpty(binName)) {
            // The line item belongs to the product info screen, so the chosen bin id and name are
            // stored when that line is saved; manageLocationView then redraws the location.
            info.mlineItem.setBinExtId(binId);
            info.mlineItem.setBinLocation(binName);
            info.manageLocationView();
        }
    }

    /**
     * Each screen replaces the one under it and is put on the back stack, so back or popBackStack
     * brings the previous one back.
     */
    private void showOnTop(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flProdInfo, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The user accepted the discrepancies: the lines not worked on are closed and the task is sent.
     */
    @Override
    public void onCompleteDiscrepancyPicklist() {
        // The discrepancy screen is popped synchronously, so the task fragment is shown again
        // before it is told to close the open lines and save.
        getSupportFragmentManager().popBackStackImmediate();
        TaskPickListFragment fragment = (TaskPickListFragment) getSupportFragmentManager().findFragmentByTag(TASK_TAG);
        fragment.setStatusForOpenItems();
        fragment.savePicklist(false);
    }

    @Override
    public void onTaskComplete(Task task) {
        // RESULT_OK tells the launching screen that the task was completed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up takes the same path as back, so a dirty line still gets its save or discard
            // dialog.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The container holds the top screen. Product info and bin screens handle back themselves;
        // the discrepancy and task screens take the default, which pops the stack or finishes.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.flProdInfo);
        if (current instanceof ProductInfoFragment) {
            ((ProductInfoFragment) current).ProcessBackClick();
        } else if (current instanceof SelectBinFragment) {
            ((SelectBinFragment) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
