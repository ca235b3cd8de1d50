/*
 * Picks the list fragment for a task type. RECEIVE gets a ReceivelistFragment, and PACK,
 * CYCLECOUNT and EXPRESSPACK get a TasklistFragmentImpl, each bound to the given user id. Any
 * other type yields null.
 */
package com.intuit.qbes.mobilescanner.task;

import com.intuit.qbes.mobilescanner.BaseFragment;
import com.intuit.qbes.mobilescanner.Receive.ReceivelistFragment;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

public class TasklistFragmentFactory {
    public static BaseFragment getInstance(TASKTYPE taskType, long selectedUserId) {
        BaseFragment fragment = null;
        if (taskType == TASKTYPE.RECEIVE) {
            fragment= ReceivelistFragment.newInstance(selectedUserId);
        }else if (taskType == TASKTYPE.PACK || taskType == TASKTYPE.CYCLECOUNT || taskType == TASKTYPE.EXPRESSPACK) {
            fragment= TasklistFragmentImpl.newInstance(taskType, selectedUserId);
        }
        return fragment;
    }
}
