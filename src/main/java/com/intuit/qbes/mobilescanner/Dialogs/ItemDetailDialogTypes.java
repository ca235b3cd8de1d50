/*
 * Names the kinds of item-detail dialogs whose responses are reported to callbacks.
 */
package com.intuit.qbes.mobilescanner.Dialogs;

public enum ItemDetailDialogTypes {
    SAVEDISCARD,
    PARTIALPICK,
    SCANITEMNOTFOUNNDINPO,
    SCANITEMNOTFOUNDINTASKLIST,
    BINNOTSELECTED ;
}
