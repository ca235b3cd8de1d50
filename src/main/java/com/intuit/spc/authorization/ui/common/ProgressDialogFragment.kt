/*
 * Shows a progress dialog built from the dialog_progress layout, with an optional title and
 * message given as string resource ids. newInstance stores the ids in the arguments, and
 * onCreateDialog reads them back through getStringResource. A missing id leaves that part as the
 * layout has it.
 */
package com.intuit.spc.authorization.ui.common

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.intuit.spc.authorization.R

class ProgressDialogFragment: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_progress, null)
        val dialog = AlertDialog.Builder(requireActivity()).setView(dialogView)
        val titleResourceId = getStringResource(TITLE_RES_ID)
        if (titleResourceId != null) {
            dialog.setTitle(titleResourceId)
        }
        val messageResourceId = getStringResource(MESSAGE_RES_ID)
        if(messageResourceId != null){
            dialogView.findViewById<TextView>(R.id.message).setText(messageResourceId)
        }
        // Back-press cancel and outside-touch cancel are both off, so the dialog goes away only
        // when code dismisses it.
        isCancelable = false
        return dialog.create().apply {
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Bundle.getInt gives 0 for an absent key, and 0 is not a valid resource id, so it maps to
     * null. For example, newInstance(-1, msgId) stores no title, getInt yields 0, and no title is
     * set.
     */
    private fun getStringResource(resName: String): Int? {
        var resourceId: Int? = 0
        if (arguments != null) {
            resourceId = arguments?.getInt(resName)
        }
        if (resourceId == 0) {
            resourceId = null
        }
        return resourceId
    }

    companion object {
        private const val TITLE_RES_ID = "TITLE_RES_ID"
        private const val MESSAGE_RES_ID = "MESSAGE_RES_ID"

        @JvmStatic
        fun newInstance(@StringRes title: Int, @StringRes message: Int): ProgressDialogFragment {
            return ProgressDialogFragment().apply {
                val bundle = Bundle()
                // -1 marks a part to omit, so its key is never written.
                if (title != -1) bundle.putInt(TITLE_RES_ID, title)
                if (message != -1) bundle.putInt(MESSAGE_RES_ID, message)
                arguments = bundle
            }
        }
    }
}
