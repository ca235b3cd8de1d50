/*
 * Builds the non-cancelable dialog shown after a document is uploaded, with wording that depends
 * on the current workflow in DocServiceConstants.attachmentDocType. onAttach must run before any
 * button is tapped, because it stores the host activity as the listener. The optional
 * "receipt_name" argument is inserted into the subtitle and set in bold. Both buttons dismiss the
 * dialog and call the host's positive callback. "Upload another" also records an analytics event
 * and opens ImageCaptureActivity.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.intuit.qbes.mobilescanner.Font.FontManager
import com.intuit.qbes.mobilescanner.R
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil
import com.intuit.qbes.mobilescanner.analytics.WorkflowUtil
import com.intuit.qbes.mobilescanner.snapnstore.realm.WorkflowConstant
import com.intuit.qbes.mobilescanner.snapnstore.util.CommonUtils

class ReceiptConfirmationDialogFragment : DialogFragment() {
    /**
     * Set in onAttach from the host context; the button handlers read it.
     */
    internal lateinit var listener: ReceiptConfirmationDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no activity attached, the plain default dialog is returned, without this layout or
        // its buttons.
        return activity?.let {
            val dialog = Dialog(requireActivity(), R.style.ReceiptDetailsDialog)
            val inflater = requireActivity().layoutInflater
            val view: View = inflater.inflate(R.layout.dialog_receipt_confirmation, null)
            view.findViewById<TextView>(R.id.receipttext).apply {
                val uploadedMessageFormat = this@ReceiptConfirmationDialogFragment.resources.getString(R.string.receipt_uploaded_dialog)
                // The label is capitalized for the title, so "bill" becomes "Bill".
                text = uploadedMessageFormat.format(CommonUtils.attachDocType.capitalize())
            }
            val receiptName = arguments?.getString("receipt_name")

            val stringSubtextWithName = getString(R.string.receipt_confirmation_subtitle_text)
            // When no name argument is given, the format string is used without formatting and no
            // bold span is applied.
            var subText3String = stringSubtextWithName
            if (receiptName != null) {
                subText3String = stringSubtextWithName.format(CommonUtils.attachDocType, receiptName)
            }

            val receiptSubtext1 = view.findViewById<TextView>(R.id.receiptSubtext1)
            // The document workflow uses a fixed first subtitle, while every other workflow gets
            // the formatted, spanned text further down, so only one of the two assignments takes
            // effect.
            if (DocServiceConstants.attachmentDocType == WorkflowConstant.Document_workflow.value) {
                receiptSubtext1.text = getString(R.string.document_confirmation_subtitle_text1)
            }
            val boldTypeFace = FontManager.getAvenirNewBoldFont(requireActivity().applicationContext)
            // Only the typeface's style flag goes into the span, so the name is bolded in the
            // view's own font rather than drawn in that font family.
            val spanBoldTypeFace = StyleSpan(boldTypeFace.style)

            val spanText = SpannableStringBuilder(subText3String)
            // The name follows "Your <doc type> " in the subtitle
            val startIndexForBold = CommonUtils.attachDocType.length + 6
            // For "bill" the bold span starts at 4 + 6 = 10 and covers receiptName.length
            // characters, so the subtitle format must put the name right after that prefix.
            if (receiptName != null) {
                spanText.setSpan(spanBoldTypeFace, startIndexForBold, startIndexForBold + receiptName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            if (DocServiceConstants.attachmentDocType != WorkflowConstant.Document_workflow.value) {
                receiptSubtext1.text = spanText
            }

            val receiptSubtext3 = view.findViewById<TextView>(R.id.receiptSubtext3)
            // For a workflow value that matches none of these branches, the second subtitle keeps
            // the text from the layout.
            if (DocServiceConstants.attachmentDocType == WorkflowConstant.Receipt_workflow.value) {
                receiptSubtext3.text = getString(R.string.receipt_confirmation_subtitle_text2_receipt)
            } else if (DocServiceConstants.attachmentDocType == WorkflowConstant.Bill_workflow.value) {
                receiptSubtext3.text = getString(R.string.receipt_confirmation_subtitle_text2_bill)
            } else if (DocServiceConstants.attachmentDocType == WorkflowConstant.Document_workflow.value) {
                receiptSubtext3.text = getString(R.string.document_confirmation_subtitle_text2)
            }

            view.findViewById<Button>(R.id.dialog_positive_btn).setOnClickListener {
                dialog.dismiss()
                // The dialog is dismissed before the host is notified, so the host gets control
                // after the dialog has closed.
                listener.onDialogPositiveClick(this@ReceiptConfirmationDialogFragment)
            }

            view.findViewById<Button>(R.id.dialog_uploadAnother).apply {
                text = this@ReceiptConfirmationDialogFragment.resources.getString(R.string.receipt_confirmation_upload_another).format(CommonUtils.attachDocType)
                setOnClickListener {
                    dialog.dismiss()
                    // The host gets the same callback as for the positive button, and then a fresh
                    // capture screen is started.
                    listener.onDialogPositiveClick(this@ReceiptConfirmationDialogFragment)
                    AnalyticsUtil.Track(WorkflowUtil.analyticsHistoryTracking())
                    startActivity(ImageCaptureActivity.buildLaunchIntent(view.context, true))
                }
            }
            dialog.setContentView(view)
            // Back presses and outside touches do not close the dialog, so it can only be left
            // through the two buttons.
            isCancelable = false
            dialog
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    interface ReceiptConfirmationDialogListener {
        /**
         * Both buttons call this, each after dismissing the dialog.
         */
        fun onDialogPositiveClick(dialog: DialogFragment)
        fun onDialogNegativeClick(dialog: DialogFragment)
    }

    // Override the Fragment.onAttach() method to instantiate the ReceiptConfirmationDialogListener
    override fun onAttach(context: Context) {
        // This runs before onCreateDialog, so the listener is set before any button can be
        // clicked. A failed cast is rethrown with the context's name in the message.
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ReceiptConfirmationDialogListener so we can send events to the host
            listener = context as ReceiptConfirmationDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException(context.toString() + " must implement ReceiptConfirmationDialogListener")
        }
    }
}
