/*
 * Maps a task type to its validators by comparing type codes: receive gets the bin check, pick and
 * express pack get the pick quantity check, and any other type gets an empty list.
 */
package com.intuit.qbes.mobilescanner.Validators;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * RulesFactory is used to set validators for each TaskType
 */

public class RulesFactory {
    public static List<Rules> getRules(TASKTYPE taskType) {
        List<Rules> rules = new ArrayList<>();
        if (taskType.getCode() == TASKTYPE.RECEIVE.getCode()) {
            rules.add(new ReceiveBinValidator());
        } else if (taskType.getCode() == TASKTYPE.PICK.getCode() || taskType.getCode() == TASKTYPE.EXPRESSPACK.getCode()){
            rules.add(new PickQuantityValidator());
        }
        return rules;
    }
}
