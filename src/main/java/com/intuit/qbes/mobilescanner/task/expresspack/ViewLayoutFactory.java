/*
 * Maps a task type to the layout resource for its item list. PACK and EXPRESSPACK each get their
 * own layout, and any other type gets 0, which Android does not accept as a resource ID. The class
 * also holds two string keys for the task type and the picklist.
 */
package com.intuit.qbes.mobilescanner.task.expresspack;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;

public class ViewLayoutFactory {
    public static final String TASK_TYPE = "com.intuit.qbes.mobilescanner.tasktype";
    public static final String EXTRA_PICKLIST = "com.intuit.qbes.mobilescanner.picklist";

    public static int getViewID(TASKTYPE tasktype) {
        int resId = 0;
        if(tasktype == TASKTYPE.PACK){

            resId =  R.layout.fragment_detail_packlist;
        }else if(tasktype == TASKTYPE.EXPRESSPACK){
            resId = R.layout.fragment_itemtopacklist_expresspack;
        }

        return resId;
    }
}
