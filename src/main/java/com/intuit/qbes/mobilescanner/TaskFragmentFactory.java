package com.intuit.qbes.mobilescanner;

import android.os.Bundle;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.task.cyclecount.TaskCycleCountFragment;
import com.intuit.qbes.mobilescanner.task.expresspack.TaskExpressPackFragment;

/**
 * Factory class to determine the fragment to use based on the TASKTYPE provided
 */
public class TaskFragmentFactory {

    public static final String EXTRA_PICKLIST = "com.intuit.qbes.mobilescanner.picklist";
    public static final String TASK_TYPE = "com.intuit.qbes.mobilescanner.tasktype";

    /**
     * Returns a task fragment depending upon task type
     *
     * @param tasklist - task
     * @param tasktype - task type
     * @return a fragment that can handle the particular task
     */
    public static TaskPickListFragment getInstance(Task tasklist, TASKTYPE tasktype) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_PICKLIST, tasklist);
        arguments.putInt(TASK_TYPE, tasktype.getCode());
        TaskPickListFragment prodInfoFragment;

        if (tasktype == TASKTYPE.CYCLECOUNT) {
            prodInfoFragment = new TaskCycleCountFragment();
        } else if (tasktype == TASKTYPE.EXPRESSPACK) {
            prodInfoFragment = new TaskExpressPackFragment();
        } else {
            prodInfoFragment = new TaskPickListFragment();
        }
        // Passing data as arguments, not constructor fields, lets the fragment read them again
        // after the system recreates it.
        prodInfoFragment.setArguments(arguments);

        return prodInfoFragment;
    }

    /**
     * @param taskType - task type
     * @return the fragment class that handles the task type
     */
    public static Class getTaskFragmentClass(TASKTYPE taskType) {
        Class fragmentClass;

        if (taskType == TASKTYPE.CYCLECOUNT) {
            fragmentClass = TaskCycleCountFragment.class;
        } else if (taskType == TASKTYPE.EXPRESSPACK) {
            fragmentClass = TaskExpressPackFragment.class;
        } else {
            fragmentClass = TaskPickListFragment.class;
        }

        return fragmentClass;
    }

}
