/*
 * Routes the user to a task screen, chosen by the task type code in the launching intent. Receive,
 * pack, cycle-count and express-pack requests each start TasklistActivity with a request code of
 * their own, and this activity finishes when that list returns. Any other type, including pick
 * when no type is given, shows the pick list fragment inside this activity. Choosing a pick task
 * opens DetailPicklistActivity, and that result leaves this activity open.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.task.TasklistActivity;

/**
 * Activity class dealing with task objects.
 * <p>
 * Uses fragments to provide task functionality.
 */
public class TaskActivity extends AppCompatActivity implements ListPicklistFragment.Callbacks {

    /**
     * The request codes let onActivityResult tell which list returned; they must stay distinct
     * from REQUEST_DETAIL_PICKLIST.
     */
    public static final int REQUEST_DETAIL_RECEIVELIST = 2;
    public static final int REQUEST_DETAIL_PACKLIST = 3;
    public static final int REQUEST_DETAIL_CYCLECOUNT = 4;
    public static final int REQUEST_DETAIL_EXPRESSPACK = 5;
    /**
     * Same key string as TaskFragmentFactory.TASK_TYPE, so either constant reads the same extra.
     */
    public static final String TASK_TYPE = "com.intuit.qbes.mobilescanner.tasktype";
    private static final int REQUEST_DETAIL_PICKLIST = 1;
    /**
     * Fixed by the constructor to the pick list fragment; launchTask instantiates it by
     * reflection.
     */
    private Class fragmentClass;

    public TaskActivity() {
        super();
        this.fragmentClass = ListPicklistFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Dispatch intent action to launch requested task
        Intent intent = getIntent();
        // A missing extra falls back to the pick code, which reaches the fragment branch of
        // launchTask.
        TASKTYPE tasktype = TASKTYPE.fromInt(intent.getIntExtra(TASK_TYPE, TASKTYPE.PICK.getCode()));
        launchTask(tasktype);
    }

    /**
     * @param tasktype    The task type to launch
     * @description Launches different tasks based on what is requested
     */
    private void launchTask(TASKTYPE tasktype) {
        // Compares codes rather than enum instances, so any TASKTYPE sharing a listed code takes
        // that branch.
        if (tasktype.getCode() == TASKTYPE.RECEIVE.getCode()) {

            Intent intent = new Intent(this, TasklistActivity.class);
            intent.putExtra(TASK_TYPE, TASKTYPE.RECEIVE.getCode());
            startActivityForResult(intent, REQUEST_DETAIL_RECEIVELIST);
        } else if (tasktype.getCode() == TASKTYPE.PACK.getCode()) {
            Intent intent = new Intent(this, TasklistActivity.class);
            intent.putExtra(TASK_TYPE, TASKTYPE.PACK.getCode());
            startActivityForResult(intent, REQUEST_DETAIL_PACKLIST);
        } else if (tasktype.getCode() == TASKTYPE.CYCLECOUNT.getCode()) {
            Intent intent = new Intent(this, TasklistActivity.class);
            intent.putExtra(TASK_TYPE, TASKTYPE.CYCLECOUNT.getCode());
            startActivityForResult(intent, REQUEST_DETAIL_CYCLECOUNT);
        } else if (tasktype.getCode() == TASKTYPE.EXPRESSPACK.getCode()) {
            Intent intent = new Intent(this, TasklistActivity.class);
            intent.putExtra(TASK_TYPE, TASKTYPE.EXPRESSPACK.getCode());
            startActivityForResult(intent, REQUEST_DETAIL_EXPRESSPACK);
        } else {
            // Uses the class name as the fragment tag, so after recreation the existing fragment
            // is found and reused instead of being added twice.
            String TAG = this.fragmentClass.getCanonicalName();
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);

            if (fragment == null) {
                try {
                    // Needs a public no-argument constructor; any failure is reported through
                    // APMLogger.
                    fragment = (Fragment) this.fragmentClass.newInstance();
                } catch (Exception e) {
                    APMLogger.getInstance().reportException(null, e);
                    e.printStackTrace();
                }
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.flProdInfo, fragment, TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onPickSelected(Task task) {
        // The task travels as an intent extra, and the type code tells DetailPicklistActivity to
        // treat it as a pick.
        Intent intent = new Intent(this, DetailPicklistActivity.class);
        intent.putExtra(TaskFragmentFactory.EXTRA_PICKLIST, task);
        intent.putExtra(TaskFragmentFactory.TASK_TYPE, TASKTYPE.PICK.getCode());
        startActivityForResult(intent, REQUEST_DETAIL_PICKLIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only the four list request codes close this activity; a pick detail result leaves the
        // pick list in place.
        if (requestCode == REQUEST_DETAIL_RECEIVELIST || requestCode == REQUEST_DETAIL_PACKLIST || requestCode == REQUEST_DETAIL_CYCLECOUNT || requestCode == REQUEST_DETAIL_EXPRESSPACK) {
            // Close once a task list activity launched from here returns.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so the default back behaviour applies.
        super.onBackPressed();
    }

}
