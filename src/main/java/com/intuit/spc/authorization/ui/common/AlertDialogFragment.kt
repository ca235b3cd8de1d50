/*
 * Builds an alert dialog entirely from its arguments bundle and reports button presses to the
 * fragment set as its target. onCreateDialog runs each configure step on one AlertDialog.Builder
 * and then creates the dialog. A step skips its part when its int key is absent, since
 * Bundle.getInt returns 0 then. Standard buttons reach the target as an OnClickListener through
 * performClick, while the optional stacked layout calls the target as a View.OnClickListener. The
 * target is used only while isTargetFragmentNotNullAndAttached holds.
 */
package com.intuit.spc.authorization.ui.common

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.databinding.AlertThreeVerticallyLayedOutButtonsBinding
import com.intuit.spc.authorization.handshake.internal.Logger

class AlertDialogFragment : DialogFragment() {

    /**
     * Gets the dialog's own arguments bundle, so the target can tell which dialog fired;
     * whichButtonClicked is the DialogInterface constant the builder passes, such as
     * BUTTON_POSITIVE.
     */
    interface OnClickListener {
        fun onClick(dialogFragment: AlertDialogFragment, dialogArguments: Bundle, whichButtonClicked: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(requireActivity())
        configureTitle(dialogBuilder)
        configureMessage(dialogBuilder)
        configurePositiveButton(dialogBuilder)
        configureNegativeButton(dialogBuilder)
        configureAdditionalButton(dialogBuilder)
        return dialogBuilder.create().apply {
            // Defaults to true when the key is absent, so only an explicit false keeps the dialog
            // open on an outside touch.
            setCanceledOnTouchOutside(requireArguments().getBoolean(ARG_ALERT_IS_CANCELABLE_ON_TOUCH_OUTSIDE, true))
        }
    }

    /**
     * The binding always inflates the stacked three-button layout and is set as the view for any
     * positive id; its buttons get labels and handlers only when the requested id is that layout
     * and an attached target exists.
     */
    private fun configureAdditionalButton(dialogBuilder: AlertDialog.Builder) {
        val additionalLayoutResId = requireArguments().getInt(ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID)
        if (additionalLayoutResId > 0) {
            val inflater = requireActivity().layoutInflater
            val binding = AlertThreeVerticallyLayedOutButtonsBinding.inflate(inflater)
            if (additionalLayoutResId == R.layout.alert_three_vertically_layed_out_buttons) {
                if (isTargetFragmentNotNullAndAttached()) {
                    targetFragment.let {
                        // A target that does not implement View.OnClickListener makes dialog
                        // creation throw ClassCastException. Each stacked button hands the clicked
                        // view to the target and then dismisses explicitly, since clicks inside a
                        // custom view do not close an AlertDialog by themselves.
                        when (it) {
                            is View.OnClickListener -> {

                                with(binding.stackedButton0) {
                                    setText(requireArguments().getInt(ARG_ALERT_STACKED_BUTTON0_LABEL_ID))
                                    setOnClickListener { view ->
                                        it.onClick(view)
                                        dismiss()
                                    }
                                }
                                with(binding.stackedButton1) {
                                    setText(requireArguments().getInt(ARG_ALERT_STACKED_BUTTON1_LABEL_ID))
                                    setOnClickListener { view ->
                                        it.onClick(view)
                                        dismiss()
                                    }
                                }
                                with(binding.stackedButton2) {
                                    val buttonText = requireArguments().getInt(ARG_ALERT_STACKED_BUTTON2_LABEL_ID)
                                    // A zero label id, which is also what an absent key gives,
                                    // hides the third button and leaves two stacked buttons.
                                    if (buttonText != 0) {
                                        setText(requireArguments().getInt(ARG_ALERT_STACKED_BUTTON2_LABEL_ID))
                                        setOnClickListener { view ->
                                            it.onClick(view)
                                            dismiss()
                                        }
                                    } else {
                                        visibility = View.GONE
                                    }
                                }
                            }
                            else -> throw ClassCastException("${it?.javaClass?.name} must implement the ${View.OnClickListener::class.java.name} interface.")
                        }
                    }
                }
            }
            dialogBuilder.setView(binding.root)
        }
    }

    private fun configureNegativeButton(dialogBuilder: AlertDialog.Builder) {
        val buttonLabelResId = requireArguments().getInt(ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID)
        if (buttonLabelResId > 0) {
            // The builder closes the dialog after this callback, so with a missing or detached
            // target the press only closes it. The cast throws ClassCastException if the target
            // does not implement OnClickListener.
            dialogBuilder.setNegativeButton(buttonLabelResId) { _, whichButton ->
                if (isTargetFragmentNotNullAndAttached()) {
                    performClick((targetFragment as OnClickListener?), whichButton)
                }
            }
        }
    }

    private fun configurePositiveButton(dialogBuilder: AlertDialog.Builder) {
        val buttonLabelResId = requireArguments().getInt(ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID)
        if (buttonLabelResId > 0) {
            dialogBuilder.setPositiveButton(buttonLabelResId) { _, whichButton ->
                if (isTargetFragmentNotNullAndAttached()) {
                    performClick((targetFragment as OnClickListener?), whichButton)
                }
            }
        }
    }

    /**
     * A positive resource id takes precedence over the string value; with neither set the dialog
     * has no message.
     */
    private fun configureMessage(dialogBuilder: AlertDialog.Builder) {
        if (requireArguments().getInt(ARG_ALERT_DIALOG_MESSAGE_RES_ID) > 0) {
            dialogBuilder.setMessage(requireArguments().getInt(ARG_ALERT_DIALOG_MESSAGE_RES_ID))
        } else if (hasMessageStringValue()) {
            dialogBuilder.setMessage(requireArguments().getString(ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE))
        }
    }

    /**
     * Same precedence as the message: resource id first, then a non-empty string, otherwise no
     * title.
     */
    private fun configureTitle(dialogBuilder: AlertDialog.Builder) {
        if (requireArguments().getInt(ARG_ALERT_DIALOG_TITLE_RES_ID) > 0) {
            dialogBuilder.setTitle(requireArguments().getInt(ARG_ALERT_DIALOG_TITLE_RES_ID))
        } else if (hasTitleStringValue()) {
            dialogBuilder.setTitle(requireArguments().getString(ARG_ALERT_DIALOG_TITLE_STRING_VALUE))
        }
    }

    /**
     * False for both a missing and an empty string, so an empty value never sets a blank message.
     */
    private fun hasMessageStringValue(): Boolean {
        return (requireArguments().getString(ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE) != null)
                && (requireArguments().getString(ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE)!!.isNotEmpty())
    }

    private fun hasTitleStringValue(): Boolean {
        return (requireArguments().getString(ARG_ALERT_DIALOG_TITLE_STRING_VALUE) != null)
                && (requireArguments().getString(ARG_ALERT_DIALOG_TITLE_STRING_VALUE)!!.isNotEmpty())
    }

    /**
     * onClick returns Unit, so the run block is reached only when the listener itself is null, and
     * the press is logged instead of delivered.
     */
    private fun performClick(onClickListener: OnClickListener?, whichButton: Int) {
        onClickListener?.onClick(this, requireArguments(), whichButton) ?: run {
            Logger.getInstance().logError("AlertDialogFragment - onClickListener is null")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Clear the target fragment when a fragment is not attached
        if (!isTargetFragmentNotNullAndAttached()) {
            // After restoration the dialog then has no target, so its click handlers skip
            // delivery.
            setTargetFragment(null, -1)
        }
    }

    private fun isTargetFragmentNotNullAndAttached() = CommonUtil.isFragmentNotNullAndAttached(targetFragment)

    /**
     * Bundle keys callers fill before showing the dialog; the two STRING_VALUE keys hold strings,
     * the others hold ints or a boolean.
     */
    companion object {
        internal const val ARG_ALERT_DIALOG_TITLE_RES_ID = "ARG_ALERT_DIALOG_TITLE_RES_ID"
        internal const val ARG_ALERT_DIALOG_MESSAGE_RES_ID = "ARG_ALERT_DIALOG_MESSAGE_RES_ID"
        internal const val ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID = "ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID"
        internal const val ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID = "ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID"
        internal const val ARG_ALERT_IS_CANCELABLE_ON_TOUCH_OUTSIDE = "ARG_ALERT_IS_CANCELABLE_ON_TOUCH_OUTSIDE"
        internal const val ARG_ALERT_EXCEPTION_OBJECT = "ARG_ALERT_EXCEPTION_OBJECT"
        internal const val ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID = "ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID"
        internal const val ARG_ALERT_STACKED_BUTTON0_LABEL_ID = "ARG_ALERT_STACKED_BUTTON0_LABEL_ID"
        internal const val ARG_ALERT_STACKED_BUTTON1_LABEL_ID = "ARG_ALERT_STACKED_BUTTON1_LABEL_ID"
        internal const val ARG_ALERT_STACKED_BUTTON2_LABEL_ID = "ARG_ALERT_STACKED_BUTTON2_LABEL_ID"
        internal const val ARG_ALERT_DIALOG_TITLE_STRING_VALUE = "ARG_ALERT_DIALOG_TITLE_STRING_VALUE"
        internal const val ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE = "ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE"
    }
}
