/*
 * Shows a non-dismissable-by-outside-touch dialog with a spinner layout and a message passed
 * through fragment arguments. showDialog stores the message in a Bundle and shows the fragment
 * under a tag built from a request code. removeDialog looks the fragment up by that same tag, so
 * both calls must use the same request code. onResume sets the dialog window to a fixed dimension
 * width each time the fragment resumes.
 */
package com.intuit.coreui.uicomponents

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.intuit.coreui.R

/**
 * This class is to show spinner dialog fragment
 */
class SpinnerDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The double-bang throws if the fragment is not attached to an activity.
        val builder = AlertDialog.Builder(activity!!)
        // If no message was stored, this is null and the text view is left empty.
        val message = arguments?.getString(kDialogMessage)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_spinner_dialog, null)
        val messageTextView = view.findViewById<TextView>(R.id.tvDialogBottomMessage)
        messageTextView.text = message
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onResume() {
        val params =
            dialog?.window?.attributes
        // Window attributes exist only after the dialog has a window. The safe calls make this a
        // no-op when either is missing.
        params?.width = resources.getDimensionPixelSize(R.dimen.spinnerDialogWidth)
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
        super.onResume()
    }


    companion object {
        private const val kDialogMessage = "dialogMessage"

        @JvmStatic
        fun showDialog(
            fragmentManager: FragmentManager,
            requestCode: Int, message: String

        ): SpinnerDialogFragment {
            val dialog = SpinnerDialogFragment()
            val args = Bundle()
            args.putString(kDialogMessage, message)
            dialog.arguments = args
            try {
                // If the manager rejects the show with an IllegalStateException, it is swallowed
                // and the unshown fragment is still returned.
                dialog.show(fragmentManager, getTagValue(requestCode))
            } catch (exception: IllegalStateException) {
            }
            return dialog
        }

        private fun getTagValue(requestCode: Int): String {
            // Example: request code 7 yields the class's full name followed by ".7".
            return SpinnerDialogFragment::class.java.name + "." + requestCode
        }

        @JvmStatic
        fun removeDialog(fragmentManager: FragmentManager?, requestCode: Int) {
            fragmentManager?.let {
                val fragment = fragmentManager.findFragmentByTag(getTagValue(requestCode))
                // The type check stops a different fragment that happens to share the tag from
                // being removed; a null manager skips the lookup entirely.
                if (fragment is SpinnerDialogFragment) {
                    fragmentManager
                        .beginTransaction().remove(fragment).commit()
                }

            }
        }

        private const val TAG = "SpinnerDialogFragment"
    }
}
