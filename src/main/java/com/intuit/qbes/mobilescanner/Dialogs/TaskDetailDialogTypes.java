/*
 * Names the kinds of task-detail dialogs as plain constants with no data or behavior.
 */
package com.intuit.qbes.mobilescanner.Dialogs;

public enum TaskDetailDialogTypes {
    SCANITEMNOTFOUNDINTASKLIST,
    SCANITEMNOTFOUNDINPO,
    COMPLETETASKLIST,
    STALEDATADIALOG,
    UNPAIRDIALOG,
    EXPRESSPACKFLOWDIALOG,
    EXPRESSPACKCOMPLETEDIALOG,
    NOCOMPANYLINKED;
}
