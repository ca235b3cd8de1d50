/*
 * Maps the workflow stored in DocServiceConstants.attachmentDocType to the analytics event name
 * for one user action. Every function in the object follows the same pattern. It reads that shared
 * value on each call and compares it with the Bill, Receipt and Document workflow values, in that
 * order. It returns the literal for the first match and falls back to the receipt name when
 * nothing matches. Nothing is cached, so the result reflects whatever workflow was set before the
 * call, and callers must set attachmentDocType first to get a non-receipt name.
 */
package com.intuit.qbes.mobilescanner.analytics

import com.intuit.qbes.mobilescanner.snapnstore.realm.WorkflowConstant
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants

/**
 * A stateless singleton whose functions take no arguments and depend only on the shared
 * attachmentDocType value.
 */
object WorkflowUtil {
    /**
     * Returns the event name for an upload click made from history. For example, when
     * attachmentDocType equals the Bill workflow value, the first check returns the bill name and
     * the later comparisons never run.
     */
    fun analyticsHistoryTracking(): String {
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        // The bill check runs first and returns at once, so the Receipt and Document comparisons
        // below only see non-bill types.
        if (isBill) {
            return "BILLCAPTURE_UPLOAD_CLICKED_HISTORY"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "RECEIPTCAPTURE_UPLOAD_CLICKED_HISTORY"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "ATTACHDOCUMENTCAPTURE_UPLOAD_CLICKED_HISTORY"
        }
        // Reached when the type matches none of the three workflows, such as an unrecognised
        // string, so receipt capture is the default.
        return "RECEIPTCAPTURE_UPLOAD_CLICKED_HISTORY"
    }

    /**
     * Returns the event name for an upload click from the snap screen, using the same branch order
     * and receipt fallback as analyticsHistoryTracking.
     */
    fun analyticsUploadTracking(): String {
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "BILLCAPTURE_UPLOAD_CLICKED_SNAP_BILL"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "RECEIPTCAPTURE_UPLOAD_CLICKED_SNAP_RECEIPT"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "ATTACHDOCUMENTCAPTURE_UPLOAD_CLICKED_SNAP_DOCUMENT"
        }
        return "RECEIPTCAPTURE_UPLOAD_CLICKED_SNAP_RECEIPT"
    }

    /**
     * Returns the event name for adding details to a captured image, chosen by the same three-way
     * comparison.
     */
    fun analyticsImageAddDetails(): String {
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "BILLCAPTURE_ADD_BILL_DETAILS"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "RECEIPTCAPTURE_ADD_RECEIPT_DETAILS"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "ATTACHDOCUMENTCAPTURE_ADD_DOCUMENT_DETAILS"
        }
        return "RECEIPTCAPTURE_ADD_RECEIPT_DETAILS"
    }

    /**
     * Returns the event name sent when an image upload succeeds; an unknown workflow reports
     * receipt success.
     */
    fun analyticsImageUploadSuccess(): String {
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "BILLCAPTURE_UPLOAD_SUCCESS"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "RECEIPTCAPTURE_UPLOAD_SUCCESS"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "ATTACHDOCUMENTCAPTURE_UPLOAD_SUCCESS"
        }
        return "RECEIPTCAPTURE_UPLOAD_SUCCESS"
    }

    /**
     * Returns the event name for opening history, which differs from the upload-from-history names
     * returned by analyticsHistoryTracking.
     */
    fun analyticsHistoryClicked(): String {
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "BILLCAPTURE_CLICKED_HISTORY"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "RECEIPTCAPTURE_CLICKED_HISTORY"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "ATTACHDOCUMENTCAPTURE_CLICKED_HISTORY"
        }
        return "RECEIPTCAPTURE_CLICKED_HISTORY"
    }

    /**
     * Returns the event name for tapping a captured image, with the receipt name as the fallback.
     */
    fun analyticsThumbnailClick(): String {
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "CLICKED_ON_BILL_IMAGE"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "CLICKED_ON_RECEIPT_IMAGE"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "CLICKED_ON_ATTACHDOCUMENT_IMAGE"
        }
        return "CLICKED_ON_RECEIPT_IMAGE"
    }

    /**
     * Gives each workflow its own login-success name; unknown types fall back to the receipt one.
     */
    fun analyticsLoginSuccess(): String {
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "IUS_LOGIN_SUCCESS_BILL"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "IUS_LOGIN_SUCCESS_RECEIPT"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "IUS_LOGIN_SUCCESS_ATTACHDOCUMENT"
        }
        return "IUS_LOGIN_SUCCESS_RECEIPT"
    }

    /**
     * Returns a start-of-upload marker that uses short prefixes instead of the long analytics
     * names; the fallback is the same value as the Receipt branch.
     */
    fun imageStartUpload():String{
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "UBStartUpload"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "SNSStartUpload"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "ADTStartUpload"
        }
        return "SNSStartUpload"
    }
    /**
     * Returns the upload-success marker with the same short prefixes and branch order as
     * imageStartUpload and imageUploadFailure.
     */
    fun imageUploadSuccess():String{
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "UBUploadSuccess"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "SNSUploadSuccess"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "ADTUploadSuccess"
        }
        return "SNSUploadSuccess"
    }
    /**
     * The upload-failure counterpart; an unrecognised workflow reports the Receipt branch's
     * failure value.
     */
    fun imageUploadFailure():String{
        val documentType: String = DocServiceConstants.attachmentDocType
        val isBill: Boolean =
            documentType == WorkflowConstant.Bill_workflow.value
        if (isBill) {
            return "UBUploadFailure"
        }
        if (documentType == WorkflowConstant.Receipt_workflow.value) {
            return "SNSUploadFailure"
        } else if (documentType == WorkflowConstant.Document_workflow.value) {
            return "ADTUploadFailure"
        }
        return "SNSUploadFailure"
    }
}
