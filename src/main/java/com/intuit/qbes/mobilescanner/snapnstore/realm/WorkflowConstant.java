/*
 * Gives each workflow a string code and fills a map from each code to its constant when the class
 * loads.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import java.util.HashMap;
import java.util.Map;

public enum WorkflowConstant {
    Receipt_workflow("receipt"),
    Bill_workflow("bill"),
    Document_workflow("other");

    private static Map menuMap = new HashMap();
    static {
        for (WorkflowConstant constant : WorkflowConstant.values()) {
            menuMap.put(constant.value, constant);
        }
    }

    public static WorkflowConstant valueOf(int value) {
        WorkflowConstant[] workflows = WorkflowConstant.values();
        // Looks up by declaration position, so 1 gives Bill_workflow; anything out of range gives
        // null.
        return value >= 0 && value < workflows.length ? workflows[value] : null;
    }

    public String value;

    WorkflowConstant(String value){
        this.value = value ;
    }
}
