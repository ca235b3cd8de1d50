/*
 * Maps the current workflow value in DocServiceConstants to the lowercase noun shown in
 * confirmation text. It is recomputed on every read, so it tracks changes to that value.
 */
package com.intuit.qbes.mobilescanner.snapnstore.util

import com.intuit.qbes.mobilescanner.snapnstore.realm.WorkflowConstant
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants

object CommonUtils {
    val attachDocType: String
        get() {
            // Values that match no workflow yield a fixed uppercase string instead of a noun.
            return when {
                DocServiceConstants.attachmentDocType == WorkflowConstant.Bill_workflow.value -> {
                    "bill"
                }
                DocServiceConstants.attachmentDocType == WorkflowConstant.Receipt_workflow.value -> {
                    "receipt"
                }
                DocServiceConstants.attachmentDocType == WorkflowConstant.Document_workflow.value -> {
                    "document"
                }
                else -> "RECEIPTCAPTURE_UPLOAD_CLICKED_HISTORY"
            }
        }
}
